/*
 * Immutable snapshot of onboarding progress: the current step, profile, goals, weekly schedule and
 * selected limitation keys, plus flags for risk acceptance, generation, hydration and Pro status.
 */
package com.lannera.aitrainer.feature.onboarding

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.UserProfile

data class OnboardingUiState(
    val step: Int = 0,
    val profile: UserProfile = UserProfile(displayName = "", trainingLevel = TrainingLevel.INTERMEDIATE),
    val goalsMatrix: GoalsMatrix = GoalsMatrix(),
    val schedule: WeeklySchedule = WeeklySchedule(),
    val limitations: List<String> = listOf(LimitationKeys.HEALTH_NONE, LimitationKeys.INJURY_NONE),
    val riskAccepted: Boolean = false,
    val generating: Boolean = false,
    val hydrated: Boolean = false,
    val isPro: Boolean = false,
) {
    /**
     * Derived in the constructor, so each copy() recomputes it; the default sentinel-only
     * limitations give false.
     */
    val hasHealthLimitations: Boolean = LimitationKeys.hasActiveLimitations(limitations)
}
