/*
 * Backend payment handle; it defaults to PENDING with no confirmation URL.
 */
package com.lannera.aitrainer.domain.payment

data class PaymentSession(
    val paymentId: String,
    val confirmationUrl: String? = null,
    val status: BackendPaymentStatus = BackendPaymentStatus.PENDING
)
