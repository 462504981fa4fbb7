/*
 * Picks the product list to display, preferring a non-empty fresh load, then a non-empty cache,
 * and otherwise returns an empty list with retry offered.
 */
package com.lannera.aitrainer.domain.payment

object PaymentCatalogPolicy {
    fun resolve(
        cached: List<PaymentProduct>,
        fresh: List<PaymentProduct>?
    ): PaymentCatalogDecision {
        // A null or empty fresh list both fall through to the cache check.
        if (!fresh.isNullOrEmpty()) {
            return PaymentCatalogDecision(products = fresh, showRetry = false, usingCache = false)
        }
        if (cached.isNotEmpty()) {
            return PaymentCatalogDecision(products = cached, showRetry = false, usingCache = true)
        }
        return PaymentCatalogDecision(products = emptyList(), showRetry = true, usingCache = false)
    }
}
