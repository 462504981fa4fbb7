/*
 * Models a free or pro subscription and maps a tier string onto it.
 */
package com.lannera.aitrainer.domain.ai

enum class SubscriptionStatus {
    FREE,
    PRO,
    ;

    val isPro: Boolean
        get() = this == PRO

    companion object {
        fun fromTier(tier: String): SubscriptionStatus =
            if (tier.equals("PRO", ignoreCase = true)) {
                PRO
            } else {
                FREE
            }
    }
}
