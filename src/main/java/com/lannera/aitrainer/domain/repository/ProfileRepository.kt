/*
 * Stores the user profile: observed as a nullable Flow and saved by a suspend call.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    fun observeProfile(): Flow<UserProfile?>
    suspend fun saveProfile(profile: UserProfile)
}
