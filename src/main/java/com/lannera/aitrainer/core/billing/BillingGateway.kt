/*
 * Abstracts purchase, restore and subscription-status calls; launch and restore report failure
 * through Result.
 */
package com.lannera.aitrainer.core.billing

interface BillingGateway {
    suspend fun launchPurchase(productId: String): Result<Unit>
    suspend fun restorePurchases(): Result<Unit>
    suspend fun querySubscriptionStatus(): String
}
