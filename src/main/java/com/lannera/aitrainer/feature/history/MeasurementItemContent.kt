/*
 * Renders one measurement entry as a card with its date and time, a delete button, and the
 * measured fields in a wrapping row. MeasurementItemContent binds the entry into a no-argument
 * delete callback. The card only reports the tap, and whatever follows is up to the caller's
 * onRequestDelete. The separator character is passed unchanged to MeasurementHistoryCardFields.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppIconButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.MeasurementEntry

import java.text.SimpleDateFormat
import java.util.Date

@Composable
internal fun MeasurementItemContent(
    item: MeasurementEntry,
    separator: Char,
    fmt: SimpleDateFormat,
    timeFmt: SimpleDateFormat,
    onRequestDelete: (MeasurementEntry) -> Unit,
) {
    // Rebuilt only when item changes; onRequestDelete is not part of the remember key.
    val onDelete = remember(item) { { onRequestDelete(item) } }
    MeasurementHistoryCard(m = item, separator = separator, fmt = fmt, timeFmt = timeFmt, onDelete = onDelete)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MeasurementHistoryCard(
    m: MeasurementEntry,
    separator: Char,
    fmt: SimpleDateFormat,
    timeFmt: SimpleDateFormat,
    onDelete: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One Date feeds both formatters, so the date and the time text describe the same
            // instant.
            val recordedAt = Date(m.recordedAtMillis)
            Text(
                text = "${fmt.format(recordedAt)} ${timeFmt.format(recordedAt)}",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
            )
            // The icon's content description is the delete-confirm string, so screen readers
            // announce that text for this button.
            AppIconButton(onClick = onDelete) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = localizedStringResource(R.string.measurements_delete_confirm),
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
        // When the fields exceed the card width they wrap onto further lines, with 8dp between
        // items and 4dp between lines.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            MeasurementHistoryCardFields(m, separator)
        }
    }
}
