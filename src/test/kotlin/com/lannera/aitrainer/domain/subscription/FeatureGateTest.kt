/*
 * Checks FeatureGate for CLOUD_EXPORT: it is refused on free, allowed on pro expiring a minute
 * from now, and refused on pro that expired one millisecond ago.
 */
package com.lannera.aitrainer.domain.subscription

import com.lannera.aitrainer.domain.model.SubscriptionTier
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeatureGateTest {
    @Test
    fun proFeaturesNeedAnActiveProTier() {
        val now = System.currentTimeMillis()
        assertFalse(FeatureGate.canAccess(AppFeature.CLOUD_EXPORT, SubscriptionState.free()))
        assertTrue(FeatureGate.canAccess(AppFeature.CLOUD_EXPORT, SubscriptionState.pro(expiresAtMillis = now + 60_000)))
        assertFalse(FeatureGate.canAccess(AppFeature.CLOUD_EXPORT, SubscriptionState.pro(expiresAtMillis = now - 1)))
        // A PRO state built with only the tier set still counts as active.
        assertTrue(SubscriptionState(tier = SubscriptionTier.PRO).isProActive)
    }
}
