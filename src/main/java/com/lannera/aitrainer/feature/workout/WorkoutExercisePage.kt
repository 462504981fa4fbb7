/*
 * Pairs an exercise with its index; stableKey is computed once, at construction, by
 * WorkoutExerciseOrder.key.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.workout.WorkoutExerciseOrder
import com.lannera.aitrainer.domain.model.ActiveExercise

internal data class WorkoutExercisePage(
    val exercise: ActiveExercise,
    val index: Int,
) {
    val stableKey: String = WorkoutExerciseOrder.key(exercise)
}
