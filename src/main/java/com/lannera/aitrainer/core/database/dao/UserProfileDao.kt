/*
 * Accesses the user profile table. observe and get return one unspecified row, or null when the
 * table is empty, while getAll returns every row.
 */
package com.lannera.aitrainer.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserProfileDao {
    @Query("SELECT * FROM user_profile LIMIT 1")
    fun observe(): Flow<UserProfileEntity?>

    @Query("SELECT * FROM user_profile LIMIT 1")
    suspend fun get(): UserProfileEntity?

    @Query("SELECT * FROM user_profile")
    suspend fun getAll(): List<UserProfileEntity>

    /**
     * Upsert updates the row that matches the primary key or inserts a new one.
     */
    @Upsert
    suspend fun upsert(entity: UserProfileEntity)

    @Query("DELETE FROM user_profile")
    suspend fun deleteAll()
}
