/*
 * Answers two separate questions about set completion when a workout ends early, and both can be
 * true for the same session.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.WorkoutSession

object EarlyFinishPolicy {
    /**
     * True if any set is unfinished, so a session with no sets returns false.
     */
    fun requiresConfirmation(session: WorkoutSession): Boolean =
        session.exercises.any { exercise -> exercise.sets.any { !it.completed } }

    fun hasResultsToSave(session: WorkoutSession): Boolean =
        session.exercises.any { exercise -> exercise.sets.any { it.completed } }
}
