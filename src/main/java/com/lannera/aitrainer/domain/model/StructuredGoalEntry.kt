package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * A fitness goal together with the muscle groups it targets.
 */
data class StructuredGoalEntry(
    val id: String = UUID.randomUUID().toString(),
    val goalType: GoalType,
    val muscleGroups: List<String>,
)
