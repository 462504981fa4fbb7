/*
 * Lays out the home screen as a scrolling column of cards above a start-workout button that stays
 * at the bottom. HomeUiState decides what each card shows, and HomeViewModel receives exercise
 * saves, replacement lookups and the start request. The two MutableState holders are written by
 * child cards, for a chosen technique exercise or a workout to edit, so the caller can react to
 * them. On tablets, advice and exercises share one row item; otherwise they are two separate
 * items.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout

@Composable
fun HomeScreenContent(
    state: HomeUiState,
    name: String,
    onOpenSubscription: () -> Unit,
    contentModifier: Modifier,
    onOpenEnergyReserve: () -> Unit,
    model: HomeViewModel,
    isTablet: Boolean,
    onStartWorkout: () -> Unit,
    editWorkout: MutableState<ScheduledWorkout?>,
    techniqueExercise: MutableState<PlannedExercise?>
) {
    Column(
        modifier = Modifier.fillMaxSize().compactStatusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the list all the height the button leaves, so the list scrolls while
        // the button stays visible below it.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item { HomeGreetingHeader(state, name, onOpenSubscription) }
            item { HomeEnergyReserveCard(contentModifier, onOpenEnergyReserve, state) }
            item { HomeNextWorkoutCard(contentModifier, state, model, editWorkout) }
            if (isTablet) {
                item { HomeAdviceAndExercisesRow(contentModifier, state, model, techniqueExercise) }
            } else {
                item { HomeAdviceItem(contentModifier, state) }
                item {
                    Column(
                        modifier = contentModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // canReplace is false while a workout is active, matching the start
                        // button, which is disabled in that same state.
                        HomeExercisePanel(
                            workout = state.nextWorkout,
                            onTechnique = { techniqueExercise.value = it },
                            onSave = { workoutId, exercises -> model.saveWorkoutExercises(workoutId, exercises) },
                            onLoadReplacements = { index, query, callback ->
                                model.listReplacementCandidates(index, query, callback)
                            },
                            canReplace = !state.hasActiveWorkout
                        )
                    }
                }
            }
        }
        // Enabled only when a next workout exists and none is active; for example, with
        // nextWorkout set and hasActiveWorkout true, the button shows the already-started label
        // and stays disabled. The callback is passed into startWorkout rather than called here.
        PrimaryGradientButton(
            text = localizedStringResource(
                if (state.hasActiveWorkout) {
                    R.string.home_workout_already_started
                } else {
                    R.string.home_start_workout
                }
            ),
            onClick = { model.startWorkout(onStartWorkout) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            enabled = state.nextWorkout != null && !state.hasActiveWorkout
        )
    }
}
