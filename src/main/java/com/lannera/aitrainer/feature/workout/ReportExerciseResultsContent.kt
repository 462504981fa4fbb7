/*
 * Renders the plan-versus-fact section of a workout report inside a caller's column: a localized
 * section title, then one block per exercise result. ReportStatsCard wraps the report in
 * ReportExerciseResultsContent and calls its ColumnScope extension through with. The title and
 * blocks therefore land directly in the caller's column rather than in a new container.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.core.localization.localizedStringResource
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.WorkoutReport

private class ReportExerciseResultsContent(
    private val current: WorkoutReport
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = localizedStringResource(R.string.report_plan_vs_fact),
            color = MaterialTheme.colorScheme.onSurface,
            style = reportSectionTitleStyle
        )
        // Each exercise gets its own inner Column with 2 dp between lines. Name, plan and fact
        // always show, so an empty result list leaves only the title.
        current.exerciseResults.forEach { item ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(item.name, color = MaterialTheme.colorScheme.onSurface, style = reportBodyStyle)
                Text(item.planSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = reportBodyStyle)
                Text(item.factSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = reportBodyStyle)
                // Sets, pain and feedback lines are optional, and a blank or whitespace-only
                // summary is skipped. The lines that remain use the secondary style instead of the
                // body style.
                if (item.setsSummary.isNotBlank()) {
                    Text(item.setsSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = reportSecondaryStyle)
                }
                if (item.painSummary.isNotBlank()) {
                    Text(item.painSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = reportSecondaryStyle)
                }
                if (item.feedbackSummary.isNotBlank()) {
                    Text(item.feedbackSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = reportSecondaryStyle)
                }
            }
        }
    }
}

/** Plan against fact for each exercise of the workout. */
@Composable
internal fun ColumnScope.ReportStatsCard(report: WorkoutReport) {
    with(ReportExerciseResultsContent(report)) { Content() }
}
