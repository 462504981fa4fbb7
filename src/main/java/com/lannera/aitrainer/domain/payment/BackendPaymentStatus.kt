/*
 * Payment states the backend reports; polling retries only PENDING and PROCESSING.
 */
package com.lannera.aitrainer.domain.payment

enum class BackendPaymentStatus {
    IDLE,
    PENDING,
    PROCESSING,
    SUCCEEDED,
    CANCELED,
    FAILED
}
