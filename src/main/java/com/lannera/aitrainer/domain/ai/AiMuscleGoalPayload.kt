/*
 * Holds one muscle group's goal type and priority, all as plain strings.
 */
package com.lannera.aitrainer.domain.ai

data class AiMuscleGoalPayload(
    val muscleGroup: String,
    val goalType: String,
    val priority: String
)
