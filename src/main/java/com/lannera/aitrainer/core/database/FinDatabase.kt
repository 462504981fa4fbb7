/*
 * Declares the Room database that holds the profile, workout history and sessions, technique
 * analyses, achievement records and entries, and muscle goals. It exposes one DAO per area, and
 * both achievement tables share a single DAO.
 */
package com.lannera.aitrainer.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.lannera.aitrainer.core.database.dao.AchievementDao
import com.lannera.aitrainer.core.database.dao.MuscleGoalDao
import com.lannera.aitrainer.core.database.dao.TechniqueAnalysisDao
import com.lannera.aitrainer.core.database.dao.UserProfileDao
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao
import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao
import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity

/**
 * Room refuses to open an existing database whose schema no longer matches this version, so
 * changing any listed entity means raising the version along with a migration. exportSchema asks
 * Room's processor to write each version's schema as JSON.
 */
@Database(
    entities = [
        UserProfileEntity::class,
        WorkoutHistoryEntity::class,
        WorkoutSessionEntity::class,
        TechniqueAnalysisEntity::class,
        AchievementRecordEntity::class,
        AchievementEntryEntity::class,
        MuscleGoalEntity::class,
    ],
    version = 3,
    exportSchema = true,
)
abstract class FinDatabase : RoomDatabase() {
    /**
     * Room generates each DAO implementation; callers get DAOs from the built database instance
     * rather than constructing them.
     */
    abstract fun userProfileDao(): UserProfileDao
    abstract fun workoutHistoryDao(): WorkoutHistoryDao
    abstract fun workoutSessionDao(): WorkoutSessionDao
    abstract fun techniqueAnalysisDao(): TechniqueAnalysisDao
    abstract fun achievementDao(): AchievementDao
    abstract fun muscleGoalDao(): MuscleGoalDao
}
