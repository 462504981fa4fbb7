/*
 * Decides whether coming back from external checkout should start a status check.
 */
package com.lannera.aitrainer.domain.payment

object PaymentReturnPolicy {
    fun shouldAutoCheck(
        hasPendingPayment: Boolean,
        externalCheckoutLaunched: Boolean,
        state: PaymentFlowState
    ): Boolean {
        // Both a stored pending payment and a launched checkout are required.
        if (!hasPendingPayment || !externalCheckoutLaunched) return false
        // Non-terminal states, including IDLE and NETWORK_ERROR, still allow an automatic check.
        return state !in setOf(
            PaymentFlowState.SUCCEEDED,
            PaymentFlowState.CANCELED,
            PaymentFlowState.FAILED
        )
    }

    fun activatesProDirectly(): Boolean = false
}
