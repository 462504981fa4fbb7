/*
 * Declares measurement storage: entries are observed as a Flow and saved or deleted by suspend
 * calls, while rules, reminders and freshness are worked out from a GoalsMatrix.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementReminder
import com.lannera.aitrainer.domain.model.MeasurementRules
import kotlinx.coroutines.flow.Flow

interface MeasurementRepository {
    fun observeEntries(): Flow<List<MeasurementEntry>>
    suspend fun saveEntry(entry: MeasurementEntry)
    suspend fun deleteEntry(id: String)
    fun rulesForGoals(matrix: GoalsMatrix): MeasurementRules
    /**
     * The result is nullable, so callers must handle the case of no reminder.
     */
    suspend fun nextReminder(matrix: GoalsMatrix): MeasurementReminder?
    fun measurementFreshnessDays(matrix: GoalsMatrix, entries: List<MeasurementEntry>): Int?
}
