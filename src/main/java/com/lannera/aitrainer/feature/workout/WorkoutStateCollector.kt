/*
 * Turns each emitted session, header and focus triple into view-model state. It merges pending
 * feedback into the session, then derives the rest countdown and elapsed time. It restarts the
 * timer and the rest ticker on every non-null session. The exercise index comes from the view
 * model's restore logic only when the session id changes. Otherwise the stored index is clamped. A
 * null session clears only the session and header fields and leaves all other state as it was.
 */
package com.lannera.aitrainer.feature.workout

import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.data.workout.RestDisplayPhase
import com.lannera.aitrainer.data.workout.RestPlacement
import com.lannera.aitrainer.data.workout.WorkoutFeedbackMerge
import com.lannera.aitrainer.data.workout.WorkoutRestLifecycle
import com.lannera.aitrainer.data.workout.WorkoutTimer
import com.lannera.aitrainer.domain.model.WorkoutSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class WorkoutStateCollector(
    private val viewModel: WorkoutViewModel
) : FlowCollector<Triple<WorkoutSession?, String, String>> {
    override suspend fun emit(value: Triple<WorkoutSession?, String, String>) {
        val (baseSession, header, focus) = value
        val session = baseSession?.let { WorkoutFeedbackMerge.apply(it, viewModel.pendingFeedback) }
        if (session != null) {
            val previous = viewModel._state.value
            // Also true when no session was loaded before.
            val sessionChanged = previous.session?.id != session.id
            val nowMillis = System.currentTimeMillis()
            // A rest target without an active placement is stale; persist the session with it cleared.
            if (session.restTargetEndAtMillis != null && RestPlacement.active(session, nowMillis) == null) {
                // The save runs asynchronously, and this emission still reads the uncleared target
                // from the local session below.
                viewModel.viewModelScope.launch {
                    viewModel.workoutRepository.saveSession(WorkoutRestLifecycle.clear(session))
                }
            }
            val restTarget = session.restTargetEndAtMillis
            val remaining = WorkoutTimer.remainingSeconds(restTarget, nowMillis)
            val elapsed = WorkoutTimer.elapsedSeconds(session.startedAtMillis, nowMillis)
            val restActive = remaining > 0
            val restoredExerciseIndex = if (sessionChanged) {
                viewModel.restoreExerciseIndex(session)
            } else {
                session.currentExerciseIndex
                    .coerceIn(0, session.exercises.lastIndex.coerceAtLeast(0))
            }
            viewModel._state.update {
                it.copy(
                    session = session,
                    headerPrimary = header,
                    headerMuscles = focus,
                    exerciseIndex = restoredExerciseIndex,
                    restSecondsLeft = remaining,
                    isResting = restActive,
                    restPhase = when {
                        // An exit already under way for the same session stays EXITING rather than
                        // switching to visible or hidden, even after the countdown reaches zero.
                        previous.session?.id == session.id &&
                            previous.restPhase == RestDisplayPhase.EXITING ->
                            RestDisplayPhase.EXITING
                        remaining > 0 -> RestDisplayPhase.VISIBLE
                        else -> RestDisplayPhase.HIDDEN
                    },
                    elapsedSec = elapsed,
                    isLoading = false
                )
            }
            // Called on every non-null emission, not only when the session changes.
            viewModel.startTimer()
            viewModel.startRestTicker(session)
        } else {
            viewModel._state.update {
                it.copy(
                    session = null,
                    headerPrimary = "",
                    headerMuscles = ""
                )
            }
        }
    }
}
