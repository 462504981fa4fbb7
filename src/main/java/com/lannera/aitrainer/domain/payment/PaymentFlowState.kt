/*
 * Client-side stages of a payment flow, wider than the backend status set.
 */
package com.lannera.aitrainer.domain.payment

enum class PaymentFlowState {
    IDLE,
    CREATING,
    AWAITING_PAYMENT,
    CHECKING,
    PROCESSING,
    SUCCEEDED,
    CANCELED,
    FAILED,
    NETWORK_ERROR
}
