/*
 * Declares one suspending call that analyzes measurements for a language, optional profile and
 * goals, returning Result<MeasurementAnalysis>.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.UserProfile

interface MeasurementAnalysisGateway {
    suspend fun analyze(
        language: String,
        profile: UserProfile?,
        goals: GoalsMatrix,
        measurements: List<MeasurementEntry>,
    ): Result<MeasurementAnalysis>
}
