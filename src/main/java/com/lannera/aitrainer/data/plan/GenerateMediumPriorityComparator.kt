/*
 * Wraps another comparator and breaks only its ties, putting MEDIUM-priority goals ahead of the
 * rest.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority

/**
 * При равенстве по базовому порядку ставим MEDIUM-цели первыми.
 */
class GenerateMediumPriorityComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val baseComparison = comparator.compare(a, b)
        if (baseComparison != 0) return baseComparison

        val aIsMedium = (a as MuscleGoal).priority == Priority.MEDIUM
        val bIsMedium = (b as MuscleGoal).priority == Priority.MEDIUM
        // b comes before a so that true wins. With a HIGH comparator as the base, the order
        // becomes HIGH, then MEDIUM, then everything else.
        return compareValues(bIsMedium, aIsMedium)
    }
}
