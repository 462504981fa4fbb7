/*
 * Builds each MeasurementAiState phase from a fresh default instance, so exactly one of loading,
 * analysis or error is set at a time.
 */
package com.lannera.aitrainer.feature.measurements

import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError

/**
 * Pure helpers to build [MeasurementAiState] from analysis result.
 */
object MeasurementAiStateMachine {
    fun loading(): MeasurementAiState = MeasurementAiState(loading = true)
    /**
     * Success also clears loading and any earlier error, because nothing is copied over from the
     * previous state.
     */
    fun success(analysis: MeasurementAnalysis): MeasurementAiState = MeasurementAiState(analysis = analysis)
    fun failure(error: MeasurementAnalysisError): MeasurementAiState = MeasurementAiState(error = error)
}
