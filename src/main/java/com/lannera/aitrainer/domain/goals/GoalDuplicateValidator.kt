/*
 * Decides whether two structured goals count as the same goal, then uses that test to check a new
 * primary goal, a new secondary goal or a whole matrix. Each check returns the first reason found,
 * or null if there is none.
 */
package com.lannera.aitrainer.domain.goals

import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry

object GoalDuplicateValidator {
    /**
     * Muscle groups are compared as lowercase sets, and the goal types must match first.
     */
    fun isDuplicate(a: StructuredGoalEntry, b: StructuredGoalEntry): Boolean {
        if (a.goalType != b.goalType) return false
        if (a.goalType == GoalType.CARDIO && b.goalType == GoalType.CARDIO) return true
        val ag = a.muscleGroups.map { it.lowercase() }.toSet()
        val bg = b.muscleGroups.map { it.lowercase() }.toSet()
        if (ag.isEmpty() && bg.isEmpty()) return true
        if (ag == bg) return true
        if (ag.isNotEmpty() && bg.isNotEmpty()) {
            val overlap = ag.intersect(bg)
            if (overlap.size == ag.size && overlap.size == bg.size) return true
            // A set lying inside the other counts as a duplicate: {chest, biceps} against {CHEST}
            // overlap in 1 ≥ min(2, 1), so they are duplicates, while {chest, back} against
            // {chest, abs} overlap in 1 < 2, so they are not; an empty set against a non-empty one
            // never matches.
            if (overlap.isNotEmpty() && overlap.size >= minOf(ag.size, bg.size)) return true
        }
        return false
    }

    fun validateNewSecondary(
        matrix: GoalsMatrix,
        candidate: StructuredGoalEntry,
        editingIndex: Int? = null,
    ): GoalDuplicateReason? {
        // Without a primary goal, the candidate is accepted unchecked.
        val primary = matrix.primary ?: return null
        if (isDuplicate(primary, candidate)) return GoalDuplicateReason.DUPLICATES_PRIMARY
        matrix.secondary.forEachIndexed { i, e ->
            if (editingIndex != null && i == editingIndex) return@forEachIndexed
            if (isDuplicate(e, candidate)) return GoalDuplicateReason.ALREADY_ADDED
        }
        return null
    }

    fun validatePrimary(matrix: GoalsMatrix, candidate: StructuredGoalEntry): GoalDuplicateReason? {
        matrix.secondary.forEach { e ->
            if (isDuplicate(e, candidate)) return GoalDuplicateReason.ALREADY_ADDED
        }
        return null
    }

    fun validateMatrix(matrix: GoalsMatrix): GoalDuplicateReason? {
        val primary = matrix.primary ?: return null
        matrix.secondary.forEach { s ->
            if (isDuplicate(primary, s)) return GoalDuplicateReason.DUPLICATES_PRIMARY
        }
        // Only the first two secondaries are compared with each other.
        if (matrix.secondary.size >= 2 &&
            isDuplicate(matrix.secondary[0], matrix.secondary[1])
        ) {
            return GoalDuplicateReason.ALREADY_ADDED
        }
        return null
    }
}
