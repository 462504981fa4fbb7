/*
 * Shows one past session's detail, taking its id from the route arguments, and hands that id to
 * the report screen through the report entry's saved state when the user opens it.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lannera.aitrainer.feature.history.HistoryDetailScreen

@Composable
internal fun HistoryDetailRoute(
    innerNav: NavHostController,
    entry: NavBackStackEntry
) {
    // If the sessionId argument is missing, the early return leaves this composable empty.
    val sessionId = entry.arguments?.getString("sessionId") ?: return
    // The saved-state writes come after navigate because getBackStackEntry throws unless a report
    // entry is already on the stack.
    HistoryDetailScreen(
        sessionId = sessionId,
        onBack = { innerNav.popBackStack() },
        onOpenReport = {
            innerNav.navigate("report") {
                // Refolosim intrarea de Raport existenta, fara a adauga una noua.
                launchSingleTop = true
            }
            val reportEntry = innerNav.getBackStackEntry("report")
            reportEntry.savedStateHandle["report_session_id"] = sessionId
            reportEntry.savedStateHandle["report_from_history"] = true
        }
    )
}
