/*
 * Describes a goal for one muscle group, with a priority and a frequency per week.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * Each default id is a new random UUID, so two goals with otherwise equal fields compare unequal.
 */
data class MuscleGoal(
    val id: String = UUID.randomUUID().toString(),
    val muscleGroup: String,
    val goalType: GoalType,
    val priority: Priority = Priority.MEDIUM,
    val frequencyPerWeek: Int = 1
)
