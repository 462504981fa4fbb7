/*
 * Immutable subscription snapshot holding a tier plus optional activation and expiry times in
 * epoch milliseconds, with factories for free and Pro states.
 */
package com.lannera.aitrainer.domain.subscription

import com.lannera.aitrainer.domain.model.SubscriptionTier

data class SubscriptionState(
    val tier: SubscriptionTier = SubscriptionTier.FREE,
    val activatedAtMillis: Long? = null,
    val expiresAtMillis: Long? = null,
) {
    /**
     * Re-read against the system clock on each access. PRO with null expiry never lapses, and an
     * expiry at or before now yields false, as does any FREE tier.
     */
    val isProActive: Boolean
        get() = tier == SubscriptionTier.PRO &&
            (expiresAtMillis == null || expiresAtMillis > System.currentTimeMillis())

    companion object {
        fun free(): SubscriptionState = SubscriptionState(tier = SubscriptionTier.FREE)

        // Activation defaults to the call time, and a null expiry grants open-ended Pro.
        fun pro(
            activatedAtMillis: Long = System.currentTimeMillis(),
            expiresAtMillis: Long? = null,
        ): SubscriptionState = SubscriptionState(
            tier = SubscriptionTier.PRO,
            activatedAtMillis = activatedAtMillis,
            expiresAtMillis = expiresAtMillis,
        )
    }
}
