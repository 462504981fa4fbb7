/*
 * Holds an analysis result where only summary is required; every other part defaults to null or an
 * empty list.
 */
package com.lannera.aitrainer.domain.ai

data class MeasurementAnalysis(
    val summary: String,
    val period: MeasurementAnalysisPeriod? = null,
    val changes: List<MeasurementAnalysisChange> = emptyList(),
    val goalAlignment: String? = null,
    val insufficientData: List<String> = emptyList(),
    val practicalConclusions: List<String> = emptyList(),
)
