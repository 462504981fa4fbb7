/*
 * Draws the workout report's summary block: an optional session title, then a section heading and
 * one line giving the duration in minutes and the completed over total set counts.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.core.localization.localizedStringResource

import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.WorkoutReport

/**
 * Duration goes into the format string as whole minutes by integer division, so 119 seconds shows
 * as 1 and anything under 60 shows as 0. The completed and total set counts follow in that order.
 */
@Composable
internal fun ColumnScope.ReportSummaryContent(report: WorkoutReport) {
    Text(
        text = localizedStringResource(R.string.report_summary),
        color = MaterialTheme.colorScheme.onSurface,
        style = reportSectionTitleStyle,
    )
    Text(
        text =
            localizedStringResource(
                R.string.report_summary_line,
                report.durationSec / 60,
                report.completedSets,
                report.totalSets,
            ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = reportBodyStyle,
    )
}

/** Workout title, when the report keeps its session, above the summary line. */
@Composable
internal fun ColumnScope.ReportHeaderCard(report: WorkoutReport) {
    // A missing snapshot, a missing title or a blank title renders no title line, and the summary
    // is drawn below in every case.
    report.sessionSnapshot?.title?.takeIf { it.isNotBlank() }?.let { title ->
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = reportBodyStyle,
        )
    }
    ReportSummaryContent(report)
}
