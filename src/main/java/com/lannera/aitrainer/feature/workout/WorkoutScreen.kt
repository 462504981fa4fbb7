/*
 * Draws the active workout from the view model's state flow. With no session, or a session without
 * exercises, it shows a centred placeholder, or a spinner while a finish runs. Otherwise it clamps
 * the exercise index and animates one page per exercise above a finish button, with a confirm
 * dialog and two sheets layered over them. The sheet flags and swipe offset are remembered here,
 * above the pages, and handed to each page. The sheets themselves are drawn at screen level.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.ExerciseTechniqueSheet
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.LocalizedModalBottomSheet
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupLabel
import com.lannera.aitrainer.data.workout.EarlyFinishPolicy
import com.lannera.aitrainer.domain.model.WorkoutReport

/**
 * The active workout: one page per exercise, swiped or moved by the view model's transition, and
 * the finish button below. Finishing saves the report and hands it to [onFinished]; an early
 * finish without any completed set discards the workout and leaves the "no active workout" page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutScreen(
    onFinished: (WorkoutReport) -> Unit,
    viewModel: WorkoutViewModel = hiltViewModel(),
) {
    // Read through state.value, also inside the transition lambda, so the slide direction is the
    // one current when a page change starts, not the one at first composition.
    val state = viewModel.state.collectAsState()
    val session = state.value.session
    // Remembered outside AnimatedContent so an open sheet survives a page change; pages receive
    // these flags, and the sheets are drawn further down.
    val techniqueOpen = remember { mutableStateOf(false) }
    val feedbackOpen = remember { mutableStateOf(false) }
    val swipeOffset = remember { mutableFloatStateOf(0f) }

    ScreenBackground {
        // The empty check also protects the clamp below: with no exercises lastIndex is -1, and
        // coerceIn(0, -1) would throw.
        if (session == null || session.exercises.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A finish in progress with no session to show gets a spinner instead of the
                // no-active text.
                if (state.value.isFinishing) {
                    CircularProgressIndicator()
                } else {
                    Text(
                        localizedStringResource(R.string.workout_no_active),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                    Text(
                        localizedStringResource(R.string.workout_start_from_home),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Leaving early means the pages, dialog and sheets below only ever see a non-null
            // session with at least one exercise.
            return@ScreenBackground
        }
        // With three exercises, an index of 5 shows page 2 and -1 shows page 0.
        val index = state.value.exerciseIndex.coerceIn(0, session.exercises.lastIndex)
        // The sheets below use this exercise too, so they follow the target page, not one still
        // sliding out.
        val current = session.exercises[index]
        // Pages take the height the finish button leaves. In the transition, sign multiplies the
        // full width: with 1 the new page enters from the right and the old one leaves to the
        // left; with -1 both move the other way.
        Column(modifier = Modifier.fillMaxSize()) {
            // Pages are keyed by exercise, so set edits recompose the page in place and only a
            // change of exercise slides, in the direction the view model chose.
            AnimatedContent(
                targetState = WorkoutExercisePage(current, index),
                modifier = Modifier.weight(1f),
                contentKey = { it.stableKey },
                transitionSpec = {
                    val sign = state.value.transitionDirection
                    (slideInHorizontally { it * sign } + fadeIn()) togetherWith
                        (slideOutHorizontally { -it * sign } + fadeOut())
                },
                label = "exercisePage",
            ) { targetPage ->
                ExercisePageContent(
                    targetPage = targetPage,
                    session = session,
                    state = state,
                    swipeOffset = swipeOffset,
                    viewModel = viewModel,
                    listState = rememberLazyListState(),
                    techniqueOpen = techniqueOpen,
                    feedbackOpen = feedbackOpen,
                )
            }
            // Disabled while isFinishing, so a second tap cannot call finish while one is running.
            PrimaryGradientButton(
                text = localizedStringResource(R.string.workout_finish),
                onClick = { viewModel.finish(onFinished) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                enabled = !state.value.isFinishing,
            )
        }

        // hasResults picks the wording: with results there is no title and the early-finish texts;
        // without, a title and the no-sets texts. Confirming passes onFinished for a report and an
        // empty handler for a discard, which keeps the user on this screen.
        if (state.value.showFinishWithoutSaveConfirm) {
            val hasResults = EarlyFinishPolicy.hasResultsToSave(session)
            LocalizedAlertDialog(
                onDismissRequest = DismissFinishConfirmPopupAction(viewModel),
                title = if (hasResults) {
                    null
                } else {
                    { Text(localizedStringResource(R.string.workout_finish_no_sets_title)) }
                },
                text = {
                    Text(
                        localizedStringResource(
                            if (hasResults) R.string.workout_finish_early_message else R.string.workout_finish_no_sets_message,
                        ),
                    )
                },
                confirmButton = {
                    AppTextButton(
                        text = localizedStringResource(
                            if (hasResults) R.string.workout_finish_early_confirm else R.string.workout_finish_no_sets_confirm,
                        ),
                        onClick = { viewModel.confirmEarlyFinish(onReport = onFinished, onDiscarded = {}) },
                    )
                },
                dismissButton = {
                    AppTextButton(
                        text = localizedStringResource(R.string.common_cancel),
                        onClick = DismissFinishConfirmAction(viewModel),
                    )
                },
            )
        }

        // The pain flag is true when any set of the current exercise is marked pain. Saving hands
        // the feedback to the view model and then closes; dismissing closes without saving.
        if (feedbackOpen.value) {
            LocalizedModalBottomSheet(onDismissRequest = { feedbackOpen.value = false }) {
                ExerciseFeedbackSheet(
                    feedback = current.feedback,
                    pain = current.sets.any { it.pain },
                    onSave = { feedback ->
                        viewModel.saveFeedback(feedback)
                        feedbackOpen.value = false
                    },
                    onDismiss = { feedbackOpen.value = false },
                )
            }
        }

        // The goal line is the localized label of the exercise's target muscle.
        if (techniqueOpen.value) {
            ExerciseTechniqueSheet(
                exercise = current.exercise,
                goal = muscleGroupLabel(current.exercise.targetMuscle),
                place = current.exercise.place,
                onDismiss = { techniqueOpen.value = false },
            )
        }
    }
}
