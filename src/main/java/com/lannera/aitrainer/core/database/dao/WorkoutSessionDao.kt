/*
 * Tracks workout sessions and splits them by whether status is COMPLETED. The active queries and
 * deleteAllActive touch only non-completed rows, while observeAll and deleteAll cover every row.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutSessionDao {
    @Query("SELECT * FROM workout_sessions WHERE id = :id")
    suspend fun get(id: String): WorkoutSessionEntity?

    @Query("SELECT * FROM workout_sessions WHERE status != 'COMPLETED' LIMIT 1")
    fun observeActive(): Flow<WorkoutSessionEntity?>

    /**
     * Returns only incomplete sessions (status other than COMPLETED), not every row.
     */
    @Query("SELECT * FROM workout_sessions WHERE status != 'COMPLETED'")
    suspend fun getAll(): List<WorkoutSessionEntity>

    /**
     * COALESCE orders a finished session by its finish time and an unfinished one by its start
     * time, newest first.
     */
    @Query("SELECT * FROM workout_sessions ORDER BY COALESCE(finishedAtMillis, startedAtMillis) DESC")
    fun observeAll(): Flow<List<WorkoutSessionEntity>>

    @Upsert
    suspend fun upsert(entity: WorkoutSessionEntity)

    /**
     * Deletes the row whatever its status; an id that is not present deletes nothing.
     */
    @Query("DELETE FROM workout_sessions WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM workout_sessions WHERE status != 'COMPLETED'")
    suspend fun deleteAllActive()

    @Query("DELETE FROM workout_sessions")
    suspend fun deleteAll()
}
