/*
 * Waits the remaining milliseconds, at least one, then reloads the same session's report.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.domain.model.WorkoutReport
import kotlinx.coroutines.delay

internal suspend fun ReportViewModel.refreshReportAfterDelay(
    remaining: Long,
    report: WorkoutReport
) {
    delay(remaining.coerceAtLeast(1))
    refreshReport(report.sessionId)
}
