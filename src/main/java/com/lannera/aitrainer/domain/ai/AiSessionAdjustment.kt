/*
 * Holds one AI-proposed change to a session exercise, optionally with a new weight.
 */
package com.lannera.aitrainer.domain.ai

data class AiSessionAdjustment(
    val exercise: String,
    val action: String,
    val newWeightKg: Float? = null,
    val reason: String = "",
    val exerciseId: String = "",
    val exerciseSlug: String = "",
    val exerciseName: String = "",
)
