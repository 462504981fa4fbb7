/*
 * Edits a `WeeklySchedule` draft, seeded from the view model's state once a profile exists. Count,
 * duration and place changes each swap in a new copy of the schedule. `ProfileEditorFrame` is
 * generic over the draft type and supplies the title, card, error line and Save. It reads the save
 * state and the running-workout flag from the same view model. Save hands the draft to
 * `updateSchedule`, which gets `onBack` as its `onSaved` callback.
 */
package com.lannera.aitrainer.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AccentIntStepper
import com.lannera.aitrainer.core.design.AppScreenTitle
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.trainingPlaceLabel
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.withCount
import com.lannera.aitrainer.domain.model.TrainingPlace

/**
 * Workouts per week and each workout's length and place. Save rewrites the profile and the plan and
 * goes back; while a workout runs the editor refuses and the reason is shown.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TrainingSettingsScreen(
    onBack: () -> Unit,
    model: ProfileViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    // Null until seeded, so the card and Save stay hidden until then.
    var draft by remember { mutableStateOf<WeeklySchedule?>(null) }
    // Keyed on the whole state, so it runs on every emission. It fills the draft only once, after
    // the profile appears, so later emissions never overwrite edits.
    LaunchedEffect(state) {
        if (draft == null && state.profile != null) draft = state.schedule
    }

    // Leaving is passed to the view model as `onSaved` instead of being called here, so a refused
    // save keeps the user on the page with the reason shown.
    ProfileEditorFrame(R.string.profile_stats_schedule, draft, model, onBack, onSave = { model.updateSchedule(it, onSaved = onBack) }) { schedule ->
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Workouts per week run from 1 to 7. The draft is replaced by the schedule rebuilt for
            // the new count.
            AccentIntStepper(
                value = schedule.count,
                onValueChange = { draft = schedule.withCount(it) },
                min = 1,
                max = 7,
                label = localizedStringResource(R.string.onboarding_days),
            )
            // Rows are numbered from 1, so row 1 edits `slots[0]`, row 2 edits `slots[1]`, and so
            // on.
            MenuPresentation.trainingRows(schedule).forEach { row ->
                val slotIndex = row.index - 1
                // The place chips below read `slot`, while the stepper shows `row.durationMin`.
                // Edits to both are written into this slot.
                val slot = schedule.slots[slotIndex]
                Text(localizedStringResource(R.string.onboarding_workout_n, row.index), style = MaterialTheme.typography.titleSmall)
                // Duration ranges from 15 to 120 minutes in steps of 5.
                AccentIntStepper(
                    value = row.durationMin,
                    onValueChange = { minutes ->
                        draft = schedule.copy(slots = schedule.slots.toMutableList().also { it[slotIndex] = slot.copy(durationMin = minutes) })
                    },
                    min = 15,
                    max = 120,
                    step = 5,
                    label = localizedStringResource(R.string.onboarding_duration),
                )
                // `FlowRow` wraps the chips onto a new line when they do not fit the width.
                FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only these three places are offered, in this order. A slot holding any other
                    // place shows no selected chip.
                    listOf(TrainingPlace.GYM, TrainingPlace.HOME, TrainingPlace.OUTDOOR).forEach { place ->
                        AccentChip(
                            text = trainingPlaceLabel(place),
                            selected = slot.place == place,
                            onClick = {
                                draft = schedule.copy(slots = schedule.slots.toMutableList().also { it[slotIndex] = slot.copy(place = place) })
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The frame both profile editors share: title, the draft's card once the profile is loaded, the
 * reason a save was refused, and Save.
 */
@Composable
internal fun <T : Any> ProfileEditorFrame(
    title: Int,
    draft: T?,
    model: ProfileViewModel,
    onBack: () -> Unit,
    onSave: (T) -> Unit,
    card: @Composable (T) -> Unit,
) {
    // Save state and the running-workout flag drive the error line and the enabled state of Save.
    val saveState by model.trainingSaveState.collectAsState()
    val active by model.trainingActive.collectAsState()
    BackHandler(onBack = onBack)
    ScrollingScreen {
        AppScreenTitle(localizedStringResource(title))
        // Card, error line and Save appear only once the caller's draft is non-null.
        draft?.let {
            GlassCard { card(it) }
            TrainingSettingsErrorText(saveState.error, active)
            // Save is disabled while a save is in progress, so repeated taps do not start
            // overlapping saves.
            PrimaryGradientButton(
                text = localizedStringResource(R.string.common_save),
                onClick = { onSave(it) },
                enabled = !saveState.saving,
            )
        }
    }
}

/** The reason a training settings save was refused; a running workout is shown before it is tried. */
@Composable
internal fun TrainingSettingsErrorText(error: TrainingSettingsError?, workoutActive: Boolean) {
    // Branches are checked in order. A running workout, or an `ACTIVE` error, outranks every other
    // reason and shows even when no save was tried.
    val message = when {
        error == TrainingSettingsError.ACTIVE || workoutActive -> R.string.plan_locked_active_workout
        error == TrainingSettingsError.MISSING_PROFILE -> R.string.training_settings_missing_profile
        error == TrainingSettingsError.MISSING_PLAN -> R.string.training_settings_missing_plan
        error == TrainingSettingsError.SAVE_FAILED -> R.string.training_settings_save_failed
        else -> null
    } ?: return
    Text(localizedStringResource(message), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}
