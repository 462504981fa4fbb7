/*
 * Immutable record of one field's before and after values in a workout plan.
 */
package com.lannera.aitrainer.domain.ai

/**
 * applicationStatus is APPLIED unless the caller passes another value.
 */
data class AiPlanMutation(
    val targetWorkoutId: String,
    val exerciseSlug: String,
    val field: String,
    val before: String,
    val after: String,
    val action: String,
    val sourceRecommendation: String,
    val appliedAtMillis: Long,
    val applicationStatus: String = "APPLIED",
    val changeId: String = "",
)
