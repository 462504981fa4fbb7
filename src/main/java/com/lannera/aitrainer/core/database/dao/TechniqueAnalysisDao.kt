/*
 * Keeps technique analyses, listed newest first by analysis time, with single inserts and a full
 * wipe.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TechniqueAnalysisDao {
    /**
     * REPLACE makes an insert with an existing key overwrite the stored row instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: TechniqueAnalysisEntity)

    @Query("SELECT * FROM technique_analyses ORDER BY analyzedAtMillis DESC")
    suspend fun getAll(): List<TechniqueAnalysisEntity>

    @Query("SELECT * FROM technique_analyses ORDER BY analyzedAtMillis DESC")
    fun observeAll(): Flow<List<TechniqueAnalysisEntity>>

    @Query("DELETE FROM technique_analyses")
    suspend fun deleteAll()
}
