/*
 * Reads and writes the single user profile through UserProfileDao, converting between entity and
 * domain model with the mapper extensions. observeProfile maps each DAO emission and keeps null
 * when nothing is stored, while saveProfile upserts the converted entity.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.dao.UserProfileDao
import com.lannera.aitrainer.data.mapper.toDomain
import com.lannera.aitrainer.data.mapper.toEntity
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.repository.ProfileRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class ProfileRepositoryImpl @Inject constructor(
    private val dao: UserProfileDao,
) : ProfileRepository {

    override fun observeProfile(): Flow<UserProfile?> = dao.observe().map { it?.toDomain() }

    override suspend fun saveProfile(profile: UserProfile) {
        dao.upsert(profile.toEntity())
    }
}
