/*
 * Lists the measurement fields the rules require, as a localized small-title heading followed by
 * one bullet line per field label.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.measurementFieldLabel

@Composable
fun ColumnScope.MeasurementsRequiredRules(state: State<MeasurementsUiState>) {
    Text(
        localizedStringResource(R.string.measurements_required),
        style = MaterialTheme.typography.titleSmall,
    )
    // Reading state.value during composition makes this recompose when the state changes, and an
    // empty rulesFields shows only the heading.
    state.value.rulesFields.forEach { field ->
        Text("• ${measurementFieldLabel(field)}")
    }
}
