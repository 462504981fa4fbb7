/*
 * Unit of an achievement value: kilograms, repetitions, seconds or minutes.
 */
package com.lannera.aitrainer.domain.model

enum class AchievementMetricType {
    KG,
    REPS,
    SEC,
    MIN,
}
