/*
 * Runs the workout screen and, when it finishes, stores the report in the shared ReportHolder and
 * opens the report destination.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.workout.WorkoutScreen
import com.lannera.aitrainer.presentation.ReportHolder

@Composable
internal fun WorkoutRoute(
    holder: ReportHolder,
    innerNav: NavHostController,
) {
    // The session id is set after navigate because the "report" entry must exist before
    // getBackStackEntry can find it; ReportRoute reads the id from that entry's saved state.
    WorkoutScreen(
        onFinished = { report ->
            holder.lastReport = report
            innerNav.navigate("report")
            innerNav.getBackStackEntry("report").savedStateHandle["report_session_id"] =
                report.sessionId
        },
    )
}
