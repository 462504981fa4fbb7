/*
 * Reads and writes the two achievement tables. Records are fetched by exercise slug and upserted
 * in bulk, while entries come back oldest first and are only inserted or cleared. The Flow
 * variants re-emit whenever Room sees their table change, and neither table has a per-row delete.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AchievementDao {
    @Query("SELECT * FROM achievement_records")
    suspend fun getRecords(): List<AchievementRecordEntity>

    @Query("SELECT * FROM achievement_records")
    fun observeRecords(): Flow<List<AchievementRecordEntity>>

    /**
     * An empty slugs list expands to IN (), which matches no rows.
     */
    @Query("SELECT * FROM achievement_records WHERE exerciseSlug IN (:slugs)")
    suspend fun getRecordsFor(slugs: List<String>): List<AchievementRecordEntity>

    @Query("SELECT * FROM achievement_records WHERE exerciseSlug = :slug")
    suspend fun getRecord(slug: String): AchievementRecordEntity?

    @Upsert
    suspend fun upsertRecords(records: List<AchievementRecordEntity>)

    @Query("DELETE FROM achievement_records")
    suspend fun deleteRecords()

    /**
     * Rows that tie on recordedAtMillis come back in no guaranteed order.
     */
    @Query("SELECT * FROM achievement_entries ORDER BY recordedAtMillis ASC")
    fun observeEntries(): Flow<List<AchievementEntryEntity>>

    @Query("SELECT * FROM achievement_entries ORDER BY recordedAtMillis ASC")
    suspend fun getEntries(): List<AchievementEntryEntity>

    /**
     * pain is compared with 0 because Room stores false as the integer 0.
     */
    @Query("SELECT * FROM achievement_entries WHERE exerciseSlug IN (:slugs) AND pain = 0")
    suspend fun getPainFreeEntriesFor(slugs: List<String>): List<AchievementEntryEntity>

    /**
     * REPLACE deletes any row that shares a primary or unique key before inserting, so
     * re-inserting an entry overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntries(entries: List<AchievementEntryEntity>)

    @Query("DELETE FROM achievement_entries")
    suspend fun deleteEntries()
}
