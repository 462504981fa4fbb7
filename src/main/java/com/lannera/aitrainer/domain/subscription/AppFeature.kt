/*
 * Lists the capabilities that FeatureGate checks; a new constant stays open to free users unless
 * it is also added to the gate's Pro-only set.
 */
package com.lannera.aitrainer.domain.subscription

/**
 * Dane wymagające aktywnej subskrypcji Pro.
 */
enum class AppFeature {
    AI_WORKOUT_ANALYSIS,
    AI_PLAN_CORRECTION,
    AI_MEASUREMENT_ANALYSIS,
    AI_GOAL_CONFLICT,
    DEVICES,
    MEASUREMENT_REMINDERS,
    PHOTO_VIDEO_TECHNIQUE,
    CLOUD_EXPORT,
    SCHEDULED_BACKUP,
    SCHEDULED_EXPORT,
    PUSH_NOTIFICATIONS,
}
