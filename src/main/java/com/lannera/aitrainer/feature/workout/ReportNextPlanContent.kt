/*
 * Renders the next-workout section of a report inside the caller's column: a localized title, then
 * the report's nextWorkoutPlan text as it is. NextWorkoutCard wraps the report in
 * ReportNextPlanContent and invokes its ColumnScope extension through with.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.core.localization.localizedStringResource

import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.WorkoutReport

private class ReportNextPlanContent(
    private val report: WorkoutReport
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = localizedStringResource(R.string.report_next_plan),
            color = MaterialTheme.colorScheme.onSurface,
            style = reportSectionTitleStyle
        )
        // The plan text is shown with no blank check, so an empty plan still leaves the title in
        // place.
        Text(
            text = report.nextWorkoutPlan,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = reportBodyStyle
        )
    }
}

@Composable
internal fun ColumnScope.NextWorkoutCard(report: WorkoutReport) {
    with(ReportNextPlanContent(report)) { Content() }
}
