/*
 * Draws three tappable settings rows into the enclosing column, for trainings, health limitations
 * and the measurements chart, with a divider between each pair. Every row has a fixed icon, a
 * localized title and a caller-supplied summary as its subtitle. The caller builds the summaries
 * and click handlers, so this class only lays the rows out in that fixed order.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class ProfileScreenTrainingGroup(
    private val trainingSummary: String,
    private val onTrainings: () -> Unit,
    private val limitationSummary: String,
    private val onHealthLimitations: () -> Unit,
    private val measurementSummary: String,
    private val onMeasurementChart: () -> Unit
) {
    /**
     * Declared as an extension on ColumnScope, so it can only be invoked inside a Column, where
     * the rows stack vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        MenuSettingsRow(
            icon = Icons.Default.FitnessCenter,
            title = localizedStringResource(R.string.profile_trainings),
            subtitle = trainingSummary,
            onClick = onTrainings
        )
        MenuSettingsDivider()
        MenuSettingsRow(
            icon = Icons.Default.HealthAndSafety,
            title = localizedStringResource(R.string.profile_health_limitations),
            subtitle = limitationSummary,
            onClick = onHealthLimitations
        )
        MenuSettingsDivider()
        MenuSettingsRow(
            icon = Icons.Default.ShowChart,
            title = localizedStringResource(R.string.measurements_chart_title),
            subtitle = measurementSummary,
            onClick = onMeasurementChart
        )
    }
}
