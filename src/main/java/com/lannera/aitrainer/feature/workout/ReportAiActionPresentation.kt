package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.domain.ai.ManualAiRequestState

internal object ReportAiActionPresentation {
    /**
     * Maps a manual request state to its UI state. [hasResult] marks that a result is
     * already available for the on-screen entry; it yields [AiActionUiPhase.SUCCESS] unless
     * the request is loading or has failed.
     */
    fun from(request: ManualAiRequestState, hasResult: Boolean = false): AiActionUiState = when {
        // Branch order matters: Loading is checked first, so a request in flight hides an existing
        // result and disables the button even when hasResult is true.
        request is ManualAiRequestState.Loading -> AiActionUiState(
            phase = AiActionUiPhase.LOADING,
            actionEnabled = false,
            showLoading = true,
            showResult = false,
            showError = false,
            isRetry = false,
        )
        // An error is terminal for this state object: its result must never be shown,
        // whether or not this entry has a stale result underneath from before.
        request is ManualAiRequestState.Error -> AiActionUiState(
            phase = AiActionUiPhase.ERROR,
            actionEnabled = true,
            showLoading = false,
            showResult = false,
            showError = true,
            isRetry = true,
        )
        // A prior result alone counts as success, so an otherwise idle request still shows the
        // result and labels the button as a retry.
        request is ManualAiRequestState.Success || hasResult -> AiActionUiState(
            phase = AiActionUiPhase.SUCCESS,
            actionEnabled = true,
            showLoading = false,
            showResult = true,
            showError = false,
            isRetry = true,
        )
        else -> AiActionUiState(
            phase = AiActionUiPhase.IDLE,
            actionEnabled = true,
            showLoading = false,
            showResult = false,
            showError = false,
            isRetry = false,
        )
    }
}
