package com.lannera.aitrainer.feature.goals

import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority
import com.lannera.aitrainer.domain.model.StructuredGoalEntry

/**
 * Map structured goals → muscle-level priorities.
 * No UI touch. Deterministic.
 */
fun buildMuscleGoals(matrix: GoalsMatrix): List<MuscleGoal> {
    // Output order is fixed: primary muscles first, then secondaries in input order. Secondaries
    // after the second are ignored. A null primary and no secondaries give an empty list.
    val result = mutableListOf<MuscleGoal>()

    // Primary = high priority
    matrix.primary?.let { primary ->
        result += primary.toMuscleGoals(isPrimary = true)
    }

    // Secondary = medium priority, only the first two are used
    matrix.secondary.take(2)
        .forEach { sec ->
            result += sec.toMuscleGoals(isPrimary = false)
        }

    return result
}

/**
 * Convert single structured goal → muscle goals
 */
fun StructuredGoalEntry.toMuscleGoals(isPrimary: Boolean): List<MuscleGoal> {
    // Non-cardio entries with no muscle groups produce an empty list.
    val priority = if (isPrimary) Priority.HIGH else Priority.MEDIUM

    // CARDIO without muscle groups → a single entry in a virtual "cardio" bucket
    if (goalType == GoalType.CARDIO && muscleGroups.isEmpty()) {
        // One entry id yields one MuscleGoal per muscle, e.g. id "g1" with [chest, back] gives
        // "g1_chest" and "g1_back".
        return listOf(
            MuscleGoal(
                id = "${id}_cardio",
                muscleGroup = "cardio",
                goalType = goalType,
                priority = priority
            )
        )
    }

    // NORMAL → map muscles
    return muscleGroups.map { muscle ->
        MuscleGoal(
            id = "${id}_$muscle",
            muscleGroup = muscle,
            goalType = goalType,
            priority = priority
        )
    }
}
