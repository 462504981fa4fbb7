/*
 * Draws the energy reserve section of the home screen from one EnergyReserveSummary given at
 * construction. The section has a header row with a title, a status word and a readiness score,
 * then a chart and a recovery line. Render extends ColumnScope, so it can only be called inside a
 * column's content. The status word and recovery line come from the two composable extension
 * functions below, which choose and format localized strings from the summary's value and
 * remaining recovery time.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.FinColors
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.energy.EnergyReserveSummary
import java.util.Locale

internal class EnergyReserveSummaryContent(
    private val summary: EnergyReserveSummary,
) {
    @Composable
    fun ColumnScope.Render() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // Weight 1f makes the title take all free width, which pushes the status word and
                // score to the right edge of the row.
                Text(localizedStringResource(R.string.home_energy_reserve), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                Text(
                    text = summary.energyReserveLevel(),
                    maxLines = 1,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = localizedStringResource(R.string.home_readiness_score, summary.value),
                    maxLines = 1,
                    color = FinColors.readinessHigh,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            EnergyChart(summary, Modifier.fillMaxWidth().height(190.dp), detail = false)
            Text(summary.energyReserveRecovery(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Short status word for the reserve: full at 100, then high from 70, moderate from 40, low from 20,
 * critical below.
 */
@Composable
internal fun EnergyReserveSummary.energyReserveLevel(): String = localizedStringResource(
    when {
        // Thresholds are tested from highest down and the first match wins, so a value of 75 fails
        // the full check and gives high.
        value >= 100 -> R.string.energy_status_full
        value >= 70 -> R.string.energy_status_high
        value >= 40 -> R.string.energy_status_moderate
        value >= 20 -> R.string.energy_status_low
        else -> R.string.energy_status_critical
    }
)

/**
 * "Recovered" once nothing remains, otherwise the recovery label with the remaining time as h:mm.
 */
@Composable
internal fun EnergyReserveSummary.energyReserveRecovery(): String {
    // Zero or negative remaining time counts as recovered.
    if (recoveryRemainingMillis <= 0L) return localizedStringResource(R.string.energy_reserve_recovered)
    // Adding 59,999 before dividing rounds up to whole minutes: 61,000 ms gives 2 minutes, and
    // 3,660,000 ms gives 61 minutes, shown as 1:01.
    val minutes = (recoveryRemainingMillis + 59_999L) / 60_000L
    // Locale.ROOT keeps the digits fixed whatever the device locale, while the label itself is
    // still localized.
    return String.format(
        Locale.ROOT,
        "%s · %d:%02d",
        localizedStringResource(R.string.energy_reserve_recovery),
        minutes / 60,
        minutes % 60,
    )
}
