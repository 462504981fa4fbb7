package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.ExerciseFeedback
import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * Merges pending feedback into the session under exercise identity, not list position.
 * Exercises without pending feedback stay unchanged.
 */
object WorkoutFeedbackMerge {
    fun apply(session: WorkoutSession, pendingByExerciseKey: Map<String, ExerciseFeedback>): WorkoutSession {
        // An empty map returns the same instance without copying.
        if (pendingByExerciseKey.isEmpty()) return session
        val exercises = session.exercises.map { exercise ->
            val feedback = pendingByExerciseKey[WorkoutExerciseOrder.key(exercise)] ?: return@map exercise
            exercise.copy(feedback = feedback)
        }
        return session.copy(exercises = exercises)
    }
}
