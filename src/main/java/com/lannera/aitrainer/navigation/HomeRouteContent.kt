/*
 * Hosts the home screen as a composable content lambda and turns its three actions into navigation
 * on the inner controller.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.home.HomeScreen

// ── Nested destinations ──
internal class HomeRouteContent(
    private val innerNav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each callback navigates by route name with no pop options, so the new destination is
        // pushed on top of home and back returns to home.
        HomeScreen(
        onStartWorkout = {
            innerNav.navigate("workout")
        },
        onOpenEnergyReserve = {
            innerNav.navigate("energy_reserve")
        },
        onOpenSubscription = {
            innerNav.navigate("subscription")
        },
    )
    }
}
