package com.lannera.aitrainer.feature.workout

// Applies the accepted adjustments for the given report once the view model is idle.
internal suspend fun ReportViewModel.applyAdjustmentsAccepted(reportId: String) {
    // Only delegates; the wait for idle is in applyAdjustmentsWhenIdle.
    applyAdjustmentsWhenIdle(reportId)
}
