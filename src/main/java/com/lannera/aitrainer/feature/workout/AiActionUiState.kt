package com.lannera.aitrainer.feature.workout

/**
 * Everything a section needs to render one manual AI action's button + progress + result,
 * from one source ([ReportAiActionPresentation.from]), so these four controls — the spinner,
 * the success text, the error text, and the button's enabled state/label — can never drift out
 * of sync.
 */
internal data class AiActionUiState(
    val phase: AiActionUiPhase,
    val actionEnabled: Boolean,
    val showLoading: Boolean,
    val showResult: Boolean,
    val showError: Boolean,
    val isRetry: Boolean,
)
