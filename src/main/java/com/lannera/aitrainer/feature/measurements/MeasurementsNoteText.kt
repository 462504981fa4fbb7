/*
 * Shows a note string as one body-medium text in the caller's column, adding no layout of its own.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.MeasurementsNoteText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium)
}
