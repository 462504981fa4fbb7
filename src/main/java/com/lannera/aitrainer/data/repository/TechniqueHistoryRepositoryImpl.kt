/*
 * Keeps technique-analysis history in the database through the DAO, converting with
 * TechniqueHistoryMapper in both directions.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.dao.TechniqueAnalysisDao
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class TechniqueHistoryRepositoryImpl @Inject constructor(
    private val dao: TechniqueAnalysisDao,
) : TechniqueHistoryRepository {

    /**
     * Rows that fail to convert are dropped silently, so the list can be shorter than the table.
     * The order is whatever the DAO emits.
     */
    override fun observeAll(): Flow<List<TechniqueAnalysisRecord>> =
        dao.observeAll().map { rows ->
            rows.mapNotNull { TechniqueHistoryMapper.toDomain(it) }
        }

    /**
     * How a duplicate id is handled depends on the DAO's insert.
     */
    override suspend fun save(record: TechniqueAnalysisRecord) {
        dao.insert(TechniqueHistoryMapper.toEntity(record))
    }
}
