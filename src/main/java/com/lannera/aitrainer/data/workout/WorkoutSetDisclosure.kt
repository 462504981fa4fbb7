/*
 * Chooses which set logs to show. A closed exercise shows only completed sets; otherwise completed
 * sets plus the first uncompleted one are kept, e.g. flags [done, open, done, open] keep the first
 * three.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.WorkoutSetLog

object WorkoutSetDisclosure {

    fun visible(sets: List<WorkoutSetLog>, exerciseClosed: Boolean): List<WorkoutSetLog> {
        if (exerciseClosed) {
            return sets.filter { it.completed }
        }

        val firstUncompletedIndex = sets.indexOfFirst { !it.completed }
        // No uncompleted set means every set is done, so the list is returned unchanged.
        if (firstUncompletedIndex < 0) {
            return sets
        }

        return sets.filterIndexed { index, set ->
            set.completed || index == firstUncompletedIndex
        }
    }
}
