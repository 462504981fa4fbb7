/*
 * Adds the analysis content to the caller's column only when the state carries an analysis.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.MeasurementAnalysisReveal(
    state: MeasurementsUiState,
    separator: Char,
) {
    state.aiAnalysis?.let { MeasurementAnalysisContent(it, separator) }
}
