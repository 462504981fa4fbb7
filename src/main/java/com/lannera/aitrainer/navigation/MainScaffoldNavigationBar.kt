/*
 * Draws one bottom navigation item per tab and chooses which item shows the selection indicator
 * from the current route and the shell's active-workout flag. Nested routes count toward their
 * parent tab, and clicking an item passes that tab's route to navigateToMainTab.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

internal class MainScaffoldNavigationBar(
    private val tabs: List<BottomTab>,
    private val current: String?,
    private val tabJustChanged: Boolean,
    private val innerNav: NavHostController,
    private val navShell: State<NavShellState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(navigationBarScope: RowScope) {
        // Nested routes map to a parent tab: energy_reserve selects home, report selects workout,
        // the settings, export and measurement routes select profile, and history or a
        // history_detail route selects history_tab. For example, current "measurement_chart" marks
        // only the profile item.
        tabs.forEach { tab ->
        val isSelected =
            current == tab.route ||
                (
                    tab.route == "home" && current == "energy_reserve"
                ) ||
                (
                    tab.route == "workout" && current == "report"
                ) ||
                (
                    tab.route == "profile" && (
                        current == "settings" || current == "export" ||
                            current == "account_support" || current == "profile_details" ||
                            current == "training_settings" || current == "health_limitations" || current == "google_drive" ||
                            current == "export_backup" || current == "subscription" || current == "measurements" ||
                                current == "measurement_chart" || current == "about"
                        )
                ) ||
                (
                    tab.route == "history_tab" && (
                        current == "history" || current?.startsWith("history_detail/{sessionId}") == true
                        )
                )
        // Only the workout item can carry the active-workout flag, so every other tab gets false
        // here and is never limited by the check below.
        val hasActiveWorkout = tab.route == "workout" && navShell.value.hasActiveWorkout
        // При активной тренировке вкладка тренировки выделяется только
        // на экранах тренировки и отчёта.
        val workoutTabEnabled = !hasActiveWorkout ||
            current == "workout" || current == "report"
        // With an active workout and current "home", the workout item shows no indicator but is
        // still badged.
        val showIndicator = isSelected && workoutTabEnabled
        // The highlight needs both a visible indicator and a tab change reported by the caller, so
        // a tab that stays selected keeps its indicator without the highlight.
        val indicatorFromTactile = showIndicator && tabJustChanged

        navigationBarScope.AppBottomNavItem(
            tab = tab,
            selected = showIndicator,
            highlighted = indicatorFromTactile,
            badged = hasActiveWorkout,
            onClick = { innerNav.navigateToMainTab(tab.route) },
        )
    }
    }
}
