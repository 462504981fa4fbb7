package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.WorkoutReport

@Composable
internal fun ColumnScope.ReportSummaryContent(report: WorkoutReport) {
    Text(
        text = stringResource(R.string.report_summary),
        color = MaterialTheme.colorScheme.onSurface,
        style = reportSectionTitleStyle(),
    )
    // durationSec / 60 is integer division, so the duration is truncated to whole minutes: 119 s
    // shows 1, and anything under 60 s shows 0.
    Text(
        text =
            stringResource(
                R.string.report_summary_line,
                report.durationSec / 60,
                report.completedSets,
                report.totalSets,
            ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = reportBodyStyle(),
    )
}
