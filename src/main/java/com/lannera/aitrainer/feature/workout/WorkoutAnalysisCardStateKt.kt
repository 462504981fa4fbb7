/*
 * Derives the analysis card's state from the report, the manual request's state and the current
 * time. Retry is offered once the report holds an operation or either the request or the report's
 * pro status signals failure. The action is enabled only when there is no saved analysis, no
 * server-side error and no request in progress.
 */
@file:JvmName("WorkoutAnalysisCardStateKt")

package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.workout.analysisActionError
import com.lannera.aitrainer.data.workout.hasSavedAiAnalysis
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.model.WorkoutReport

fun workoutAnalysisCardState(
    report: WorkoutReport,
    request: ManualAiRequestState,
    now: Long,
): WorkoutAnalysisCardState {
    val saved = report.hasSavedAiAnalysis()
    val serverError = report.analysisActionError(now)
    val accepted = report.analysisOperation != null
    val failed = request is ManualAiRequestState.Error ||
        report.proAnalysisStatus in setOf(
            ProAnalysisStatus.UNAVAILABLE,
            ProAnalysisStatus.VALIDATION_ERROR,
        )
    // The error comes first from the report's time-based server error, then from the request's
    // Error code, and last from the stored operation's error.
    return WorkoutAnalysisCardState(
        saved = saved,
        retry = accepted || failed,
        enabled = !saved && serverError == null && request !is ManualAiRequestState.Loading,
        expired = serverError == AiGatewayErrorCode.WORKOUT_ANALYSIS_WINDOW_EXPIRED,
        error = serverError
            ?: (request as? ManualAiRequestState.Error)?.code
            ?: report.analysisOperation?.error,
    )
}
