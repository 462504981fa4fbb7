/*
 * Orders MuscleGoal items by one test only, HIGH priority or not.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority

/**
 * Поднимаем HIGH-цели в начало.
 */
class GenerateHighPriorityComparator<T> : Comparator<T> {
    /**
     * Any element that is not a MuscleGoal fails the cast; b and a are swapped so that true,
     * meaning HIGH, sorts first.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as MuscleGoal).priority == Priority.HIGH,
            (a as MuscleGoal).priority == Priority.HIGH,
        )
}
