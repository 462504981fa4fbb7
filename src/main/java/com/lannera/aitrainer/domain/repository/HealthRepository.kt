/*
 * Exposes health data only as a stream of HealthSnapshot values.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.HealthSnapshot
import kotlinx.coroutines.flow.Flow

interface HealthRepository {
    fun observeHealth(): Flow<HealthSnapshot>
}
