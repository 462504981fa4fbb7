/*
 * Describes one metric's change; every field except metric may be null.
 */
package com.lannera.aitrainer.domain.ai

data class MeasurementAnalysisChange(
    val metric: String,
    val fromValue: Double?,
    val toValue: Double?,
    val delta: Double?,
    val unit: String?,
    val interpretation: String?,
)
