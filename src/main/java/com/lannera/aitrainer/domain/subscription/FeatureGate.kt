/*
 * Decides whether a feature can be used under a given subscription, using a fixed set of Pro-only
 * features.
 */
package com.lannera.aitrainer.domain.subscription

object FeatureGate {
    private val proOnly = setOf(
        AppFeature.AI_WORKOUT_ANALYSIS,
        AppFeature.AI_PLAN_CORRECTION,
        AppFeature.AI_MEASUREMENT_ANALYSIS,
        AppFeature.AI_GOAL_CONFLICT,
        AppFeature.DEVICES,
        AppFeature.MEASUREMENT_REMINDERS,
        AppFeature.PHOTO_VIDEO_TECHNIQUE,
        AppFeature.CLOUD_EXPORT,
        AppFeature.SCHEDULED_BACKUP,
        AppFeature.SCHEDULED_EXPORT,
        AppFeature.PUSH_NOTIFICATIONS,
    )

    /**
     * Features outside the set always pass. The set currently holds every AppFeature, so the
     * result equals state.isProActive.
     */
    fun canAccess(feature: AppFeature, state: SubscriptionState): Boolean =
        feature !in proOnly || state.isProActive
}
