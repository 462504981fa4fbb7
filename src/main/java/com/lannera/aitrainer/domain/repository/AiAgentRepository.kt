/*
 * Declares AI analysis calls: analyze takes a task type with an optional session and goals matrix
 * and returns its response directly, while measurement analysis wraps its result in Result.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.ai.AiAgentResponse
import com.lannera.aitrainer.domain.ai.AiAgentTaskType
import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.WorkoutSession

interface AiAgentRepository {
    /**
     * session and goalsMatrix default to null, so a caller may pass only the task type.
     */
    suspend fun analyze(
        taskType: AiAgentTaskType,
        session: WorkoutSession? = null,
        goalsMatrix: GoalsMatrix? = null
    ): AiAgentResponse

    suspend fun analyzeMeasurements(
        entries: List<MeasurementEntry>
    ): Result<MeasurementAnalysis>
}
