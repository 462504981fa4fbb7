/*
 * Maps a backend status to its follow-up actions after a check.
 */
package com.lannera.aitrainer.domain.payment

object PaymentStatusPolicy {
    fun requiresAuthRefresh(status: BackendPaymentStatus): Boolean {
        // Only a successful payment needs an auth refresh.
        return status == BackendPaymentStatus.SUCCEEDED
    }

    fun clearsPending(status: BackendPaymentStatus): Boolean {
        // Terminal outcomes drop the pending payment, while PENDING, PROCESSING and IDLE keep it.
        return status in setOf(
            BackendPaymentStatus.SUCCEEDED,
            BackendPaymentStatus.CANCELED,
            BackendPaymentStatus.FAILED
        )
    }
}
