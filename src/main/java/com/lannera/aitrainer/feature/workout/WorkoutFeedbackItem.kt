/*
 * Draws the two buttons under an exercise's sets: one asks for feedback, and the other closes the
 * current exercise and moves on to the next. ExerciseActions remembers a boolean flag and a State
 * that always holds the latest UI state, then passes both to a WorkoutFeedbackItem that draws the
 * buttons. The feedback button only raises the flag. A LaunchedEffect keyed on the flag lowers it
 * and calls onFeedbackClick, so the callback runs from an effect rather than inside the click
 * handler.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.workout.ExerciseTransitionPhase
import com.lannera.aitrainer.domain.model.ActiveExercise

internal class WorkoutFeedbackItem(
    private val exercise: ActiveExercise,
    private val viewModel: WorkoutViewModel,
    private val feedbackOpen: MutableState<Boolean>,
    private val uiState: State<WorkoutUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                WorkoutActionButton(
                    text = localizedStringResource(R.string.workout_feedback),
                    onClick = remember {{ feedbackOpen.value = true }},
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    enabled = !exercise.closed,
                    leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                )
                WorkoutActionButton(
                    text = localizedStringResource(R.string.workout_finish_exercise),
                    onClick = remember(viewModel) {{ viewModel.closeCurrentExerciseAndNext() }},
                    modifier = Modifier
                        .weight(2f)
                        .heightIn(min = 52.dp),
                    // Only allowed while no exercise transition is running
                    enabled = !exercise.closed &&
                        uiState.value.transitionPhase == ExerciseTransitionPhase.IDLE,
                )
            }
    }
}

/**
 * Actions under the sets of an exercise page. The feedback flag raised by [WorkoutFeedbackItem] is
 * handed on to [onFeedbackClick] and lowered again.
 */
@Composable
internal fun LazyItemScope.ExerciseActions(
    exercise: ActiveExercise,
    viewModel: WorkoutViewModel,
    uiState: WorkoutUiState,
    onFeedbackClick: () -> Unit,
) {
    // The same State object is kept, and its value is replaced on each recomposition, so the item
    // reads the current transitionPhase.
    val state = rememberUpdatedState(uiState)
    val feedbackOpen = remember { mutableStateOf(false) }
    LaunchedEffect(feedbackOpen.value) {
        if (feedbackOpen.value) {
            // Lowering the flag first lets a later tap change it again and restart the effect. The
            // restart caused by this write sees false and does nothing.
            feedbackOpen.value = false
            onFeedbackClick()
        }
    }
    // Content needs two receivers: the item from with and the LazyItemScope from this function.
    with(WorkoutFeedbackItem(exercise, viewModel, feedbackOpen, state)) { Content() }
}
