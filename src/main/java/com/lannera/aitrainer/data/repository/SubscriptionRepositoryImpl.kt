/*
 * Serves the user's subscription tier, subscription status, combined tier-and-expiry state and
 * menu navigation choice as flows read from UserPreferences. Stored nulls are replaced with
 * defaults. Menu changes are written straight through to the same preferences.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.model.SubscriptionTier
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class SubscriptionRepositoryImpl @Inject constructor(
    private val prefs: UserPreferences,
) : SubscriptionRepository {

    /**
     * A null tier becomes "FREE". Any other stored string is passed on unchanged, keeping its
     * original case.
     */
    override fun observeTier(): Flow<String> = prefs.subscriptionTier.map { it ?: SubscriptionTier.FREE.name }
    /**
     * A null tier is passed to SubscriptionStatus.fromTier as an empty string, so fromTier decides
     * what status that gives.
     */
    override fun observeStatus(): Flow<SubscriptionStatus> =
        prefs.subscriptionTier.map { SubscriptionStatus.fromTier(it.orEmpty()) }

    /**
     * combine emits only after both flows have emitted once, and again whenever either one
     * changes. The tier becomes PRO only on a case-insensitive match, so "pro" gives PRO while
     * "premium" or null give FREE. The expiry is passed on as stored and is not compared with the
     * current time.
     */
    override fun observeState(): Flow<SubscriptionState> = combine(
        prefs.subscriptionTier,
        prefs.proExpiresAt,
    ) { tier, expires ->
        SubscriptionState(
            tier = if (tier.equals(SubscriptionTier.PRO.name, ignoreCase = true)) SubscriptionTier.PRO else SubscriptionTier.FREE,
            expiresAtMillis = expires,
        )
    }

    /**
     * Falls back to BOTTOM_BAR when no menu type has been stored.
     */
    override fun observeMenuType(): Flow<MenuNavigationType> =
        prefs.menuNavigationType.map { it ?: MenuNavigationType.BOTTOM_BAR }

    override suspend fun setMenuType(type: MenuNavigationType) {
        prefs.setMenuNavigationType(type)
    }

    // Nothing is restored here; the call always reports success.
    override suspend fun restorePurchases(): Result<Unit> = Result.success(Unit)

}
