/*
 * Snapshot of an exercise switch. isRunning treats every phase except IDLE as busy, including
 * COMPLETED, so new requests wait until idle is applied.
 */
package com.lannera.aitrainer.data.workout

data class ExerciseTransitionState(
    val currentIndex: Int,
    val pendingIndex: Int? = null,
    val direction: ExerciseTransitionDirection = ExerciseTransitionDirection.FORWARD,
    val phase: ExerciseTransitionPhase = ExerciseTransitionPhase.IDLE
) {
    val isRunning: Boolean get() = phase != ExerciseTransitionPhase.IDLE
}
