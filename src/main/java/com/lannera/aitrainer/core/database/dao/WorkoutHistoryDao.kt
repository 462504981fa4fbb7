/*
 * Stores workout history rows, listed newest first by dateMillis, with whole-row inserts, lookup
 * by id, a full wipe and a single-column report update.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutHistoryDao {
    @Query("SELECT * FROM workout_history ORDER BY dateMillis DESC")
    fun observeAll(): Flow<List<WorkoutHistoryEntity>>

    @Query("SELECT * FROM workout_history ORDER BY dateMillis DESC")
    suspend fun getAll(): List<WorkoutHistoryEntity>

    /**
     * REPLACE removes a conflicting row before inserting, so every column, reportJson included,
     * takes the new entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: WorkoutHistoryEntity)

    @Query("DELETE FROM workout_history")
    suspend fun deleteAll()

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM workout_history WHERE id = :id")
    suspend fun getById(id: String): WorkoutHistoryEntity?

    /** Targeted reportJson update — does NOT overwrite other columns. */
    @Query("UPDATE workout_history SET reportJson = :reportJson WHERE id = :sessionId")
    suspend fun updateReportJson(sessionId: String, reportJson: String): Int
}
