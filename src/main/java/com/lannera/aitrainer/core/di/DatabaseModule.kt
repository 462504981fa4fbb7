/*
 * Creates the app's one Room database file, fin_trainer.db, and hands its DAOs to Hilt. Schema
 * upgrades run through hand-written migrations registered on the builder. Room chains them, so a
 * version 1 database runs MIGRATION_1_2 and then MIGRATION_2_3. Each DAO provider reads from the
 * singleton database, so every DAO works on the same database instance and data.
 */
package com.lannera.aitrainer.core.di

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.dao.AchievementDao
import com.lannera.aitrainer.core.database.dao.MuscleGoalDao
import com.lannera.aitrainer.core.database.dao.TechniqueAnalysisDao
import com.lannera.aitrainer.core.database.dao.UserProfileDao
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao
import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * v1→v2: миграция только добавляет таблицы достижений (achievement_entries, achievement_records).
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * After migrating, Room checks the tables against the entity schema and throws if they differ.
     * These column names, types, NOT NULL flags and primary keys must therefore match the
     * achievement entity classes exactly.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // achievement_entries is keyed by id, so many rows may share one exerciseSlug. IF NOT
            // EXISTS lets the step pass when the table is already present.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS achievement_entries (
                    id TEXT NOT NULL PRIMARY KEY,
                    exerciseSlug TEXT NOT NULL,
                    exerciseName TEXT NOT NULL,
                    recordedAtMillis INTEGER NOT NULL,
                    metricType TEXT NOT NULL,
                    value REAL NOT NULL,
                    setsSummary TEXT NOT NULL,
                    sourceWorkoutId TEXT NOT NULL,
                    pain INTEGER NOT NULL,
                    place TEXT NOT NULL,
                    muscleContext TEXT NOT NULL,
                    goalContext TEXT NOT NULL
                )
                """.trimIndent(),
            )
            // achievement_records uses exerciseSlug as its primary key, so it holds at most one
            // row per exercise. previousRecordValue is its only nullable column.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS achievement_records (
                    exerciseSlug TEXT NOT NULL PRIMARY KEY,
                    exerciseName TEXT NOT NULL,
                    metricType TEXT NOT NULL,
                    recordValue REAL NOT NULL,
                    recordDateMillis INTEGER NOT NULL,
                    previousRecordValue REAL
                )
                """.trimIndent(),
            )
        }
    }

    /** v2→v3: только аддитивная таблица анализов техники, существующие таблицы не меняются. */
    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The same schema-match rule applies here. thumbnailPath is the only nullable column,
            // and the analysis result is stored whole as JSON text in resultJson.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS technique_analyses (
                    id TEXT NOT NULL PRIMARY KEY,
                    exerciseId TEXT NOT NULL,
                    exerciseSlug TEXT NOT NULL,
                    exerciseName TEXT NOT NULL,
                    analyzedAtMillis INTEGER NOT NULL,
                    mediaKind TEXT NOT NULL,
                    thumbnailPath TEXT,
                    resultJson TEXT NOT NULL
                )
                """.trimIndent(),
            )
        }
    }

    /**
     * Only the listed migrations exist and no destructive fallback is set. Opening a database
     * whose version has no migration path therefore makes Room throw instead of dropping user
     * data.
     */
    @Provides @Singleton
    fun provideDatabase(@ApplicationContext context: Context): FinDatabase =
        Room.databaseBuilder(context, FinDatabase::class.java, "fin_trainer.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()

    /**
     * The DAO providers are unscoped, but each DAO comes from the singleton database above.
     */
    @Provides fun provideUserProfileDao(db: FinDatabase): UserProfileDao = db.userProfileDao()
    @Provides fun provideMuscleGoalDao(db: FinDatabase): MuscleGoalDao = db.muscleGoalDao()
    @Provides fun provideWorkoutSessionDao(db: FinDatabase): WorkoutSessionDao = db.workoutSessionDao()
    @Provides fun provideWorkoutHistoryDao(db: FinDatabase): WorkoutHistoryDao = db.workoutHistoryDao()
    @Provides fun provideAchievementDao(db: FinDatabase): AchievementDao = db.achievementDao()
    @Provides fun provideTechniqueAnalysisDao(db: FinDatabase): TechniqueAnalysisDao = db.techniqueAnalysisDao()
}
