/*
 * Exposes a health snapshot held in an in-memory state flow that starts with the values below; a
 * collector receives the current value as soon as it subscribes.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.domain.model.HealthSnapshot
import com.lannera.aitrainer.domain.repository.HealthRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class HealthRepositoryImpl @Inject constructor() : HealthRepository {
    private val snapshot = MutableStateFlow(
        HealthSnapshot(false, null, null, null, null)
    )

    override fun observeHealth(): Flow<HealthSnapshot> = snapshot
}
