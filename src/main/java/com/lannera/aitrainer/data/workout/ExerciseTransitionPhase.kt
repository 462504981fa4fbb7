/*
 * Phases of an exercise switch, which ExerciseTransitionReducer advances one step at a time.
 */
package com.lannera.aitrainer.data.workout

enum class ExerciseTransitionPhase {
    IDLE,
    PREPARING,
    HIDING_REST,
    ANIMATING_OUT,
    SWAP_AT_MIDPOINT,
    ANIMATING_IN,
    COMPLETED
}
