package com.lannera.aitrainer.feature.measurements

import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError

/**
 * UI state for the AI measurement analysis section.
 */
data class MeasurementAiState(
    val analysis: MeasurementAnalysis? = null,
    val loading: Boolean = false,
    val error: MeasurementAnalysisError? = null
)
