/*
 * Maps a transition phase to the side the exercise sits on, as -1, 0 or +1.
 */
package com.lannera.aitrainer.data.workout

object ExerciseTransitionVisual {
    fun side(phase: ExerciseTransitionPhase, direction: ExerciseTransitionDirection): Int = when (phase) {
        // For FORWARD (sign 1) this gives -1 while animating out and +1 while animating in.
        ExerciseTransitionPhase.ANIMATING_OUT -> -direction.sign
        ExerciseTransitionPhase.SWAP_AT_MIDPOINT -> 0
        ExerciseTransitionPhase.ANIMATING_IN -> direction.sign
        else -> 0
    }
}
