/*
 * Shows the workout report for the session id kept in the saved state of the "report" back stack
 * entry, or a fallback message while no id is set. The id and the from-history flag are collected
 * as state, so the screen recomposes when another route writes them after navigating here. Back
 * either pops to the caller or resets the stack to the history tab, depending on that flag.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.feature.workout.ReportScreen
import com.lannera.aitrainer.R

@Composable
internal fun ReportRoute(
    innerNav: NavHostController,
) {
    // getBackStackEntry throws unless a "report" entry is on the back stack.
    val parentEntry = innerNav.getBackStackEntry("report")
    val reportSid by parentEntry.savedStateHandle
        .getStateFlow("report_session_id", null as String?)
        .collectAsState()
    val fromHistory by parentEntry.savedStateHandle
        .getStateFlow("report_from_history", false)
        .collectAsState()
    // WorkoutRoute writes the id only after calling navigate, so an early composition can see null
    // and show the fallback text.
    if (reportSid != null) {
        ReportScreen(
            sid = reportSid!!,
            onBack = {
                // Reports opened from history return there; fresh reports jump to the history tab.
                if (fromHistory) {
                    innerNav.popBackStack()
                } else {
                    innerNav.navigate("history_tab") {
                        // Removes every entry above the graph's start destination, keeping the
                        // start itself, before the history tab is pushed.
                        popUpTo(innerNav.graph.findStartDestination().id) {
                            inclusive = false
                        }
                        // Reuses the history tab instead of stacking a second copy when it is
                        // already on top.
                        launchSingleTop = true
                    }
                }
            },
            onHome = { innerNav.navigateToHomeFresh() },
            onSubscription = { innerNav.navigate("subscription") },
            reopenedFromHistory = fromHistory,
        )
    } else {
        Text(
            localizedStringResource(R.string.adapt_report_unavailable),
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}
