package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.SubscriptionStatus

/**
 * AI is never requested automatically; it is only started as a manual action.
 */
object WorkoutAiRequestPolicy {
    /**
     * Always false, so an AI request only starts through start. The Boolean overload of
     * canStartManualRequest applies the same rule using an in-flight flag.
     */
    fun shouldRequestAutomatically(): Boolean = false

    /** Completion finishes with the FREE identity. */
    fun automaticCompletionSubscription(): SubscriptionStatus = SubscriptionStatus.FREE

    /**
     * A manual request may start unless one is already loading.
     */
    fun canStartManualRequest(state: ManualAiRequestState): Boolean = state !is ManualAiRequestState.Loading

    /** Transition the manual-request state to loading, or keep it unchanged when closed. */
    fun start(state: ManualAiRequestState): ManualAiRequestState =
        if (canStartManualRequest(state)) ManualAiRequestState.Loading else state

    /**
     * Only an in-flight request blocks a repeated press.
     */
    fun canStartManualRequest(inFlight: Boolean): Boolean = !inFlight
}
