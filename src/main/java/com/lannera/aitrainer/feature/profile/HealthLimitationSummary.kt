package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.feature.onboarding.LimitationKeys

/**
 * Pure summary Profile shows next to the "Здоровье и ограничения" row.
 *
 * Only health conditions and injury zones contribute to the summary. A specific
 * kind is named only when exactly ONE applies; two or more are summarised as MULTIPLE.
 */
internal object HealthLimitationSummary {
    fun kind(limitations: List<String>): HealthLimitationSummaryKind {
        // Keys outside health conditions and injury zones are ignored. distinct() keeps a key
        // listed twice from being counted as MULTIPLE.
        val health = limitations.filter {
            it in LimitationKeys.healthConditions || it in LimitationKeys.injuryZones
        }.distinct()
        // A single key other than pressure, heart or joints, such as an injury zone, maps to
        // INJURIES.
        return when {
            health.isEmpty() -> HealthLimitationSummaryKind.NONE
            health.size > 1 -> HealthLimitationSummaryKind.MULTIPLE
            else -> when (health.single()) {
                "pressure" -> HealthLimitationSummaryKind.PRESSURE
                "heart" -> HealthLimitationSummaryKind.HEART
                "joints" -> HealthLimitationSummaryKind.JOINTS
                else -> HealthLimitationSummaryKind.INJURIES
            }
        }
    }
}
