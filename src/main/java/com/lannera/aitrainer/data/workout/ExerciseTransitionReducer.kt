/*
 * Pure state machine for switching the shown exercise. Each function advances
 * ExerciseTransitionState by one phase only when the current phase matches, and otherwise returns
 * it unchanged. The call order is request, start, restHidden (only when rest was visible),
 * midpoint, animateIn, complete, then idle. currentIndex changes only at midpoint, so the old
 * exercise stays current while animating out.
 */
package com.lannera.aitrainer.data.workout

object ExerciseTransitionReducer {
    fun request(state: ExerciseTransitionState, targetIndex: Int, itemCount: Int): ExerciseTransitionState {
        // Ignores the call while a transition runs, when the target is out of range, or when it
        // equals currentIndex; with itemCount 3, targets -1 and 3 are both rejected.
        if (state.isRunning || targetIndex !in 0 until itemCount || targetIndex == state.currentIndex) return state
        return state.copy(
            pendingIndex = targetIndex,
            direction = if (targetIndex > state.currentIndex) ExerciseTransitionDirection.FORWARD else ExerciseTransitionDirection.BACKWARD,
            phase = ExerciseTransitionPhase.PREPARING
        )
    }

    fun start(state: ExerciseTransitionState, hasVisibleRest: Boolean): ExerciseTransitionState =
        if (state.phase != ExerciseTransitionPhase.PREPARING) state
        else state.copy(phase = if (hasVisibleRest) ExerciseTransitionPhase.HIDING_REST else ExerciseTransitionPhase.ANIMATING_OUT)

    fun restHidden(state: ExerciseTransitionState): ExerciseTransitionState =
        if (state.phase == ExerciseTransitionPhase.HIDING_REST) state.copy(phase = ExerciseTransitionPhase.ANIMATING_OUT)
        else state

    /**
     * Moves pendingIndex into currentIndex, and when pendingIndex is null the state is returned as
     * is.
     */
    fun midpoint(state: ExerciseTransitionState): ExerciseTransitionState =
        if (state.phase != ExerciseTransitionPhase.ANIMATING_OUT) state
        else state.pendingIndex?.let { nextIndex ->
            state.copy(currentIndex = nextIndex, phase = ExerciseTransitionPhase.SWAP_AT_MIDPOINT)
        } ?: state

    fun animateIn(state: ExerciseTransitionState): ExerciseTransitionState =
        if (state.phase == ExerciseTransitionPhase.SWAP_AT_MIDPOINT) state.copy(phase = ExerciseTransitionPhase.ANIMATING_IN)
        else state

    fun complete(state: ExerciseTransitionState): ExerciseTransitionState =
        if (state.phase == ExerciseTransitionPhase.ANIMATING_IN) state.copy(phase = ExerciseTransitionPhase.COMPLETED)
        else state

    /**
     * Clears pendingIndex, keeps direction, and makes isRunning false so a new request is
     * accepted.
     */
    fun idle(state: ExerciseTransitionState): ExerciseTransitionState =
        if (state.phase != ExerciseTransitionPhase.COMPLETED) state
        else state.copy(pendingIndex = null, phase = ExerciseTransitionPhase.IDLE)
}
