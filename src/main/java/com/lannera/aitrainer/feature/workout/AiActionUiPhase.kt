package com.lannera.aitrainer.feature.workout

/**
 * Single source of truth for one manual AI action:
 * spinner, success text, error text, and button enable/label are all derived from the same
 * [phase] via [ReportAiActionPresentation], so they can never disagree.
 */
internal enum class AiActionUiPhase {
    /** No request has started (or a fresh one is about to start). */
    IDLE,

    /** A request is in flight. */
    LOADING,

    /** The request returned content. */
    SUCCESS,

    /** The request failed — never a result for this history entry. */
    ERROR,
}
