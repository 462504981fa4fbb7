/*
 * Snapshot of one account's tier, sign-in providers and optional Pro activation and expiry times.
 */
package com.lannera.aitrainer.domain.ai

data class AccountSubscriptionState(
    val accountId: String,
    val email: String?,
    val createdAtMillis: Long,
    val authProviders: List<String>,
    val tier: String,
    val proActivatedAtMillis: Long? = null,
    val proExpiresAtMillis: Long? = null,
)
