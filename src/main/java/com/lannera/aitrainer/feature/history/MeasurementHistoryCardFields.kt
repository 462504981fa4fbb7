/*
 * Lays out a measurement entry's recorded values inside a FlowRow, as one text per field in the
 * form "label: value". Each value is formatted with one fractional digit and the separator
 * character supplied by the caller.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.measurementFieldLabel
import com.lannera.aitrainer.domain.model.MeasurementEntry

/**
 * Being an extension on FlowRowScope, this can only be called inside a FlowRow. An entry with no
 * fields adds nothing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.MeasurementHistoryCardFields(
    measurement: MeasurementEntry,
    separator: Char,
) {
    // Each text takes 48% of the row width, so two fields fit side by side and the remaining 4%
    // leaves a gap between them.
    measurement.fields.forEach { (field, value) ->
        Text(
            text =
                "${measurementFieldLabel(field)}: ${
                    formatDecimalDisplay(
                        value,
                        1,
                        separator,
                    )
                }",
            modifier = Modifier.fillMaxWidth(0.48f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
