package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.model.HistoryDetail
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.WorkoutReport
import java.io.File
import kotlinx.coroutines.flow.Flow

interface HistoryRepository {
    fun observeHistory(): Flow<List<HistoryItem>>
    /**
     * The result is nullable, so an id may have no detail.
     */
    suspend fun getDetail(id: String): HistoryDetail?
    suspend fun addEntry(report: WorkoutReport, title: String)
    suspend fun updateEntry(report: WorkoutReport)
    /**
     * adaptation may be null, and the updated report is returned to the caller, or null when
     * nothing was written.
     */
    suspend fun updatePlanAdaptation(
        sessionId: String,
        adaptation: AiPlanAdaptationRecord?
    ): WorkoutReport?
    suspend fun exportCsv(): File
    suspend fun exportXlsx(): File
}
