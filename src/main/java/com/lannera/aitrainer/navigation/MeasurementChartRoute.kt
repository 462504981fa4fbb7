/*
 * Hosts the measurement chart screen. Back pops the inner back stack, and an upgrade request
 * pushes the subscription destination.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.measurements.MeasurementChartScreen

@Composable
internal fun MeasurementChartRoute(
    innerNav: NavHostController,
) {
    MeasurementChartScreen(
        onBack = { innerNav.popBackStack() },
        onUpgrade = { innerNav.navigate("subscription") },
    )
}
