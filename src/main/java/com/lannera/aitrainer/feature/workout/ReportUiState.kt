/*
 * Holds the state of a workout report screen: the loaded report, the subscription tier, the two
 * manual AI requests (analysis and plan adaptation), and the preview, apply, loading and blocking
 * flags for a plan change. Every field has a default, so ReportUiState() is the empty starting
 * state and any single field can be changed with copy.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.workout.AdaptPlanWindow
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.model.WorkoutReport

internal data class ReportUiState(
    val report: WorkoutReport? = null,
    val subscription: SubscriptionStatus = SubscriptionStatus.FREE,
    val analysisRequest: ManualAiRequestState = ManualAiRequestState.Idle,
    val adaptationRequest: ManualAiRequestState = ManualAiRequestState.Idle,
    val showProGate: Boolean = false,
    val planPreview: List<String> = emptyList(),
    val planChanges: List<AiPlanStructuredChange> = emptyList(),
    val planPreviewExplanation: String = "",
    val planNoChanges: Boolean = false,
    val planPreviewError: String = "",
    val adjustmentsApplied: Boolean = false,
    val planTargetWorkoutId: String? = null,
    val planApplyStatus: String = "",
    val validatedPlanChangeCount: Int = 0,
    val planPreviewRejected: Boolean = false,
    val adaptWindow: AdaptPlanWindow = AdaptPlanWindow.UNVERIFIED,
    val reportLoading: Boolean = false,
    val reportUnavailable: Boolean = false,
    val adaptationSaving: Boolean = false,
    val adaptationBlockedByActive: Boolean = false,
) {
    /**
     * Derived rather than stored, so it can't disagree with analysisRequest: true only while that
     * request is Loading.
     */
    val isRetrying: Boolean
        get() = analysisRequest is ManualAiRequestState.Loading
    /**
     * Same rule for the plan adaptation request: true only while adaptationRequest is Loading.
     */
    val isAdaptingPlan: Boolean
        get() = adaptationRequest is ManualAiRequestState.Loading
}
