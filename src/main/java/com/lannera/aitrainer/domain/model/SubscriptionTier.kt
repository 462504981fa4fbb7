/*
 * Two subscription tiers; FREE is declared first, so its ordinal is 0.
 */
package com.lannera.aitrainer.domain.model

enum class SubscriptionTier {
    FREE,
    PRO,
}
