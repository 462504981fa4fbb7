/*
 * Renders one exercise page of an active workout as a sticky header above a scrolling list. The
 * list holds the exercise header, its visible sets with the rest timer placed among them, an
 * add-set button while the exercise is open, and action buttons. Horizontal drags add up in the
 * shared swipeOffset, which is handed to onExerciseSwipeEnd when the drag ends and then reset to
 * zero. The technique and feedback sheets open by setting the caller-owned MutableState flags, and
 * UI state is read from the State wrapper on each recomposition.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.data.workout.RestDisplayPhase
import com.lannera.aitrainer.data.workout.RestPlacement
import com.lannera.aitrainer.data.workout.WorkoutSetDisclosure
import com.lannera.aitrainer.domain.model.WorkoutSession

@Composable
internal fun AnimatedContentScope.ExercisePageContent(
    targetPage: WorkoutExercisePage,
    session: WorkoutSession,
    state: State<WorkoutUiState>,
    swipeOffset: MutableFloatState,
    viewModel: WorkoutViewModel,
    listState: LazyListState,
    techniqueOpen: MutableState<Boolean>,
    feedbackOpen: MutableState<Boolean>,
) {
    // Comes from the animated target page, not from state, so each page drawn during a transition
    // shows its own exercise.
    val exercise = targetPage.exercise
    val exerciseIndex = targetPage.index
    val exercisesLast = session.exercises.lastIndex
    Column(modifier = Modifier.fillMaxSize().compactStatusBarsPadding()) {
        val headerPrimary = state.value.headerPrimary
        // A blank header, including whitespace only such as "  ", falls back to the session title.
        ActiveWorkoutStickyHeader(
            if (headerPrimary.isBlank()) session.title else headerPrimary,
            state.value.headerMuscles,
            state.value.elapsedSec,
            exercise.exercise.name,
            exerciseIndex,
            session.exercises.size,
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
        // weight(1f) gives the list all the height left below the sticky header.
        Box(
            modifier = Modifier
                .weight(1f)
                // Restarts the swipe handler whenever the page or the transition changes.
                .pointerInput(
                    state.value.exerciseIndex,
                    session.exercises.size,
                    state.value.transitionPhase,
                ) {
                    // Each change is consumed so the drag is not handled twice. For example, drags
                    // of -30 and -50 pass -80 to the view model. A cancel only resets the offset
                    // and never notifies the view model.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            viewModel.onExerciseSwipeEnd(swipeOffset.floatValue)
                            swipeOffset.floatValue = 0f
                        },
                        onDragCancel = { swipeOffset.floatValue = 0f },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            swipeOffset.floatValue += dragAmount
                        },
                    )
                }
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The "header_" and "set_sequence_" prefixes keep the two keyed items for the same
                // exercise id unique within the LazyColumn.
                item(key = "header_" + exercise.exercise.id) {
                    ExerciseHeader(
                        exercise = exercise,
                        onTechniqueClick = { techniqueOpen.value = true },
                    )
                }
                val visibleSets = WorkoutSetDisclosure.visible(exercise.sets, exercise.closed)
                // Id of the completed set the rest timer is anchored to, when it belongs to this exercise.
                val restSetId = RestPlacement.from(state.value.session)
                    ?.takeIf { it.exerciseId == exercise.exercise.id }
                    ?.let { exercise.sets.getOrNull(it.completedSetIndex)?.id }
                // With visible sets a, b and c, where a and b are completed, the ids are [a, b, c]
                // and the completed set is {a, b}, kept in order. The rest flag is true only when
                // the timer is anchored here and the phase is not HIDDEN.
                val frame = SetSequenceTransitionFrame(
                    visibleSets.map { it.id },
                    visibleSets.filter { it.completed }.mapTo(LinkedHashSet()) { it.id },
                    restSetId,
                    restSetId != null && state.value.restPhase != RestDisplayPhase.HIDDEN,
                )
                // All sets render as a single keyed item, so SetSequence receives the whole frame
                // instead of one list item per set.
                item(key = "set_sequence_" + exercise.exercise.id) {
                    SetSequence(frame, exercise, viewModel, state.value)
                }
                // A closed exercise cannot get new sets, so the button is left out.
                if (!exercise.closed) {
                    item {
                        AddSetButton(exercise, viewModel)
                    }
                }
                item {
                    ExerciseActions(
                        exercise = exercise,
                        viewModel = viewModel,
                        uiState = state.value,
                        onFeedbackClick = { feedbackOpen.value = true },
                    )
                }
                // Adds 24dp below the actions, on top of the 12dp item spacing and the 16dp bottom
                // padding.
                item {
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
