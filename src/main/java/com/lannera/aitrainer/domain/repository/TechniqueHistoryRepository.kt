/*
 * Stores technique analysis records: all are observed as one list Flow and saved one at a time.
 */
package com.lannera.aitrainer.domain.repository

import kotlinx.coroutines.flow.Flow

interface TechniqueHistoryRepository {
    fun observeAll(): Flow<List<TechniqueAnalysisRecord>>
    suspend fun save(record: TechniqueAnalysisRecord)
}
