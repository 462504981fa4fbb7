package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * Stable identity plus the two independent active-training orders.
 * `completedExerciseOrder` keeps only exercises that are closed. Both update by
 * exercise identity, never by list position.
 */
object WorkoutExerciseOrder {
    /**
     * A blank id falls back to the slug as the identity key.
     */
    fun key(exercise: ActiveExercise): String = exercise.exercise.id.ifBlank { exercise.exercise.slug }

    fun original(session: WorkoutSession): List<String> {
        val current = session.exercises.map(::key)
        // Appending the current keys puts exercises unknown to the saved order at the end. The
        // filter drops keys whose exercise is gone.
        return (session.originalExerciseOrder + current).distinct().filter(current::contains)
    }

    fun completed(session: WorkoutSession): List<String> {
        val exercisesByKey = session.exercises.associateBy(::key)
        // Keeps only closed exercises, so a removed or reopened exercise leaves the completed
        // block.
        return session.completedExerciseOrder.distinct().filter { exercisesByKey[it]?.closed == true }
    }

    /** Completed block first, then original-plan exercises that have not been completed yet. */
    fun display(session: WorkoutSession): List<String> {
        val completed = completed(session)
        // E.g. completed [C], original [A, B, C] gives [C, A, B].
        return completed + original(session).filterNot(completed::contains)
    }

    fun markCompleted(session: WorkoutSession, exercise: ActiveExercise): WorkoutSession {
        val exerciseKey = key(exercise)
        return session.copy(
            originalExerciseOrder = original(session),
            completedExerciseOrder = (completed(session) + exerciseKey).distinct(),
        )
    }

    /** Closes the exercise at [index] and reorders the list: completed first, then the rest in plan order. */
    fun closeAt(session: WorkoutSession, index: Int): WorkoutSession {
        val closingExercise = session.exercises.getOrNull(index) ?: return session
        // Closing an already closed exercise leaves the order untouched.
        if (closingExercise.closed) return session
        val completedSession = markCompleted(session, closingExercise)
        // closed must be set before display runs, because completed() keeps only closed exercises.
        val updatedExercises = completedSession.exercises.mapIndexed { current, exercise ->
            if (current == index) exercise.copy(closed = true) else exercise
        }
        val exercisesByKey = updatedExercises.associateBy(::key)
        val orderedExercises = display(completedSession.copy(exercises = updatedExercises))
            .mapNotNull(exercisesByKey::get)
        return completedSession.copy(exercises = orderedExercises)
    }
}
