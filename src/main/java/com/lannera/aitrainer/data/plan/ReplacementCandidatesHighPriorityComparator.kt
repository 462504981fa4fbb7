/*
 * Orders MuscleGoal items by one key, HIGH priority or not, with HIGH first.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.Priority

class ReplacementCandidatesHighPriorityComparator<T> : Comparator<T> {
    /**
     * b goes on the left of a because compareValues ranks false below true.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as MuscleGoal).priority == Priority.HIGH,
            (a as MuscleGoal).priority == Priority.HIGH,
        )
}
