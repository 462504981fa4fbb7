/*
 * Fixed schedule for re-checking a payment while the backend reports it unfinished.
 */
package com.lannera.aitrainer.domain.payment

object PaymentPollingPolicy {
    val retryDelaysMillis: List<Long> = listOf(0L, 800L, 1_200L, 1_800L)
    const val maxAttempts: Int = 4

    fun shouldRetry(
        status: BackendPaymentStatus,
        attemptIndex: Int
    ): Boolean {
        val retriableStates = setOf(
            BackendPaymentStatus.PENDING,
            BackendPaymentStatus.PROCESSING
        )
        // attemptIndex is zero-based, so with maxAttempts 4, indices 0 to 2 retry and index 3
        // stops.
        return status in retriableStates && attemptIndex < maxAttempts - 1
    }
}
