/*
 * Renders one measurement entry as a timestamp line, then one line per field that pairs its label
 * with its formatted value.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.measurementFieldLabel
import com.lannera.aitrainer.domain.model.MeasurementEntry
import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun ColumnScope.MeasurementEntryBlock(
    format: SimpleDateFormat,
    entry: MeasurementEntry,
    separator: Char,
) {
    // Date treats recordedAtMillis as epoch milliseconds.
    androidx.compose.material3.Text(format.format(Date(entry.recordedAtMillis)))
    // With no fields, only the date line shows.
    entry.fields.forEach { (key, value) ->
        androidx.compose.material3.Text(
            "${measurementFieldLabel(key)}: ${formatDecimalDisplay(value, 1, separator)}",
        )
    }
}
