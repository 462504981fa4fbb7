/*
 * Immutable snapshot of a workout screen, holding the current session, header text, exercise
 * position, rest countdown and phase, elapsed seconds, last report, prompt flags and exercise
 * transition state.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.workout.ExerciseTransitionDirection
import com.lannera.aitrainer.data.workout.ExerciseTransitionPhase
import com.lannera.aitrainer.data.workout.RestDisplayPhase
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * A default instance starts with isLoading true, no session, rest hidden and transition idle;
 * transitionDirection keeps the FORWARD sign integer rather than the enum itself.
 */
data class WorkoutUiState(
    val session: WorkoutSession? = null,
    val headerPrimary: String = "",
    val headerMuscles: String = "",
    val exerciseIndex: Int = 0,
    val restSecondsLeft: Int = 0,
    val isResting: Boolean = false,
    val restPhase: RestDisplayPhase = RestDisplayPhase.HIDDEN,
    val elapsedSec: Int = 0,
    val lastReport: WorkoutReport? = null,
    val showRestorePrompt: Boolean = false,
    val showFinishWithoutSaveConfirm: Boolean = false,
    val isFinishing: Boolean = false,
    val isLoading: Boolean = true,
    val setAppendVersion: Int = 0,
    val pendingExerciseIndex: Int? = null,
    val transitionDirection: Int = ExerciseTransitionDirection.FORWARD.sign,
    val transitionPhase: ExerciseTransitionPhase = ExerciseTransitionPhase.IDLE,
)
