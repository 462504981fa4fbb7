/*
 * Holds what the measurements screen reads: saved entries, the fields shown as inputs, an optional
 * reminder, AI analysis status and the pro flag, each defaulting to empty, null or false.
 */
package com.lannera.aitrainer.feature.measurements

import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField

data class MeasurementsUiState(
    val entries: List<MeasurementEntry> = emptyList(),
    val rulesFields: List<MeasurementField> = emptyList(),
    val reminderText: String? = null,
    val aiAnalysis: MeasurementAnalysis? = null,
    val aiLoading: Boolean = false,
    val aiError: MeasurementAnalysisError? = null,
    val isPro: Boolean = false
)
