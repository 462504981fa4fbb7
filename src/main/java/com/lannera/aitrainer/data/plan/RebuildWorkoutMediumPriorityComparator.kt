/*
 * Keeps the wrapped comparator's order and, only on its ties, moves MEDIUM-priority goals ahead of
 * the others.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority

class RebuildWorkoutMediumPriorityComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = comparator.compare(a, b)
        if (base != 0) return base

        val aIsMedium = (a as MuscleGoal).priority == Priority.MEDIUM
        val bIsMedium = (b as MuscleGoal).priority == Priority.MEDIUM
        // When only a is MEDIUM this returns -1, so a goes first.
        return compareValues(bIsMedium, aIsMedium)
    }
}
