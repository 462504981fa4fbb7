/*
 * Stores muscle goals as a flat table with bulk reads, a Flow that re-emits on change, and a bulk
 * upsert that inserts new rows and updates rows whose primary key already exists. Goals are
 * deleted one at a time by id or all together.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MuscleGoalDao {
    @Query("SELECT * FROM muscle_goals")
    suspend fun getAll(): List<MuscleGoalEntity>

    @Query("SELECT * FROM muscle_goals")
    fun observeAll(): Flow<List<MuscleGoalEntity>>

    @Upsert
    suspend fun upsertAll(entities: List<MuscleGoalEntity>)

    @Query("DELETE FROM muscle_goals")
    suspend fun deleteAll()

    @Query("DELETE FROM muscle_goals WHERE id = :id")
    suspend fun delete(id: String)
}
