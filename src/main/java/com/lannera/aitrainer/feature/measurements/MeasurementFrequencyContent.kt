/*
 * Draws the reminder-frequency picker: a title above one row of three chips for weekly, biweekly
 * and monthly. Each chip is highlighted when the state's frequency equals its enum value. Clicking
 * a chip passes that value to viewModel.setFrequency, so the highlight follows whatever frequency
 * the state reports next.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency

@Composable
internal fun MeasurementFrequencyContent(
    viewModel: MeasurementChartViewModel,
    state: State<MeasurementChartUiState>,
) {
    // The 8dp spacing separates the title from the chip row.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            localizedStringResource(R.string.measurement_frequency_title),
            style = MaterialTheme.typography.titleMedium,
        )
        val once = localizedStringResource(R.string.measurement_once)
        // Each label is the "once" string, a newline, then the period, so a label like "X\nY"
        // always spans two lines. That is why every chip allows maxLines = 2.
        val weekly = "$once\n${localizedStringResource(R.string.measurement_week)}"
        val biweekly = "$once\n${localizedStringResource(R.string.measurement_two_weeks)}"
        val monthly = "$once\n${localizedStringResource(R.string.measurement_month)}"
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on all three chips splits the row width evenly after the two 6dp gaps.
            // The fixed 64dp height keeps the chips the same size whatever their label lengths.
            AccentChip(
                text = weekly,
                selected = state.value.frequency == MeasurementReminderFrequency.WEEKLY,
                onClick = { viewModel.setFrequency(MeasurementReminderFrequency.WEEKLY) },
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp),
                maxLines = 2,
            )
            // Same layout as the weekly chip; only the label and the enum value differ.
            AccentChip(
                text = biweekly,
                selected = state.value.frequency == MeasurementReminderFrequency.BIWEEKLY,
                onClick = { viewModel.setFrequency(MeasurementReminderFrequency.BIWEEKLY) },
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp),
                maxLines = 2,
            )
            // Last chip; it keeps the same weight and height so all three stay aligned.
            AccentChip(
                text = monthly,
                selected = state.value.frequency == MeasurementReminderFrequency.MONTHLY,
                onClick = { viewModel.setFrequency(MeasurementReminderFrequency.MONTHLY) },
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp),
                maxLines = 2,
            )
        }
    }

}
