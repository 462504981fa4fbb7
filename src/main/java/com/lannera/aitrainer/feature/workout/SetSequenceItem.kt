/*
 * Draws an exercise's sets as a column in a lazy list item and animates between
 * SetSequenceTransitionFrame values whenever the frame changes. Each frame decides which set ids
 * are shown, which count as completed, and where a rest card sits. Row data comes from the
 * exercise's current sets. Edits and completions go back to WorkoutViewModel keyed by set id.
 * SetSequence wraps the UI state in rememberUpdatedState, so the rest countdown is read through
 * State instead of being fixed when the item is built.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.core.localization.localAppLanguage
import com.lannera.aitrainer.data.workout.RestDisplayPhase
import com.lannera.aitrainer.domain.model.ActiveExercise

/** Renders the visible sets of an exercise, animating between set sequence frames. */
internal class SetSequenceItem(
    private val transitionFrame: SetSequenceTransitionFrame,
    private val exercise: ActiveExercise,
    private val viewModel: WorkoutViewModel,
    private val state: State<WorkoutUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The incoming frame fades in while sliding up from a tenth of its height below. The
        // outgoing frame fades out while sliding up by a tenth of its height. For example, a 200
        // px column enters from 20 px below and leaves 20 px upward. Both durations come from
        // SetCompletionTransition.
        AnimatedContent(
            targetState = transitionFrame,
            transitionSpec = {
                (
                    fadeIn(tween(SetCompletionTransition.enterDurationMillis, easing = FastOutSlowInEasing)) +
                        slideInVertically(tween(SetCompletionTransition.enterDurationMillis, easing = FastOutSlowInEasing)) { it / 10 }
                ) togetherWith (
                    fadeOut(tween(SetCompletionTransition.exitDurationMillis, easing = FastOutSlowInEasing)) +
                        slideOutVertically(tween(SetCompletionTransition.exitDurationMillis, easing = FastOutSlowInEasing)) { -it / 10 }
                )
            },
            label = "setSequenceTransition",
        ) { frame ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Row order follows frame.visibleSetIds, not exercise.sets. An id with no matching
                // set is skipped silently.
                frame.visibleSetIds.forEach { setId ->
                    val set = exercise.sets.firstOrNull { it.id == setId } ?: return@forEach
                    // Completion is taken from the frame rather than the stored set. This lets the
                    // outgoing and incoming frames show the same set in different completion
                    // states during the transition.
                    val setModel = set.copy(completed = setId in frame.completedSetIds)
                    val exerciseSlug = exercise.exercise.slug
                    val exercisePlannedReps = exercise.exercise.plannedReps
                    val exerciseLanguage = localAppLanguage.current
                    val exerciseClosed = exercise.closed
                    // The id is captured once so both callbacks report the row's set id alongside
                    // the entered reps, weight, RPE and pain flag.
                    val setModelId = setModel.id
                    SetRow(
                        exerciseSlug = exerciseSlug,
                        exercisePlannedReps = exercisePlannedReps,
                        exerciseLanguage = exerciseLanguage,
                        exerciseClosed = exerciseClosed,
                        setModel = setModel,
                        onDraftButtonEditingChange = { reps: Int, weight: Float?, rpe: Int, pain: Boolean ->
                            viewModel.updateSetDraft(
                                setModelId,
                                reps,
                                weight,
                                rpe,
                                pain,
                            )
                        },
                        onCompleteSet = { reps: Int, weight: Float?, rpe: Int, pain: Boolean ->
                            viewModel.completeSet(
                                setModelId,
                                reps,
                                weight,
                                rpe,
                                pain,
                            )
                        },
                    )
                    // The rest card is shown under the set named by restAfterSetId, and only while
                    // the frame has showsRest set.
                    if (frame.showsRest && frame.restAfterSetId == setModel.id) {
                        // Each recomposition reads state.value, so the seconds left and the
                        // EXITING phase reflect the latest uiState even for a frame that is
                        // animating out.
                        AnchoredRestCard(
                            secondsLeft = state.value.restSecondsLeft,
                            exiting = state.value.restPhase == RestDisplayPhase.EXITING,
                            onSkip = viewModel::skipRest,
                            onExtend = viewModel::addRestTime,
                        )
                    }
                }
            }
        }
    }
}

/** Set list item of an exercise page; the state is read live through [SetSequenceItem]. */
@Composable
internal fun LazyItemScope.SetSequence(
    frame: SetSequenceTransitionFrame,
    exercise: ActiveExercise,
    viewModel: WorkoutViewModel,
    uiState: WorkoutUiState,
) {
    // Keeps one State object across recompositions and updates its value each time, so the
    // AnimatedContent content lambdas always see the newest uiState.
    val state = rememberUpdatedState(uiState)
    with(SetSequenceItem(frame, exercise, viewModel, state)) { Content() }
}
