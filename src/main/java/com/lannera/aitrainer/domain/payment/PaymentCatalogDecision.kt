/*
 * Outcome of choosing which product list to show and whether to offer a retry.
 */
package com.lannera.aitrainer.domain.payment

data class PaymentCatalogDecision(
    val products: List<PaymentProduct>,
    val showRetry: Boolean,
    val usingCache: Boolean
)
