/*
 * Shows a full-width gradient button in a lazy list item that asks WorkoutViewModel to add one
 * more set. The button is enabled only when ExtraSetPolicy.canAdd accepts the exercise's planned
 * set count and its current sets. AddSetButton builds the class and runs its content inside the
 * caller's LazyItemScope.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.workout.ExtraSetPolicy
import com.lannera.aitrainer.domain.model.ActiveExercise

internal class AddSetItem(
    private val exercise: ActiveExercise,
    private val viewModel: WorkoutViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // addSet is called with no arguments, so the button passes no exercise or set id to the
        // view model.
        PrimaryGradientButton(
            text = localizedStringResource(R.string.workout_one_more_set),
            onClick = { viewModel.addSet() },
            modifier = Modifier.fillMaxWidth(),
            enabled = ExtraSetPolicy.canAdd(exercise.exercise.plannedSets, exercise.sets),
        )
    }
}

@Composable
internal fun LazyItemScope.AddSetButton(exercise: ActiveExercise, viewModel: WorkoutViewModel) {
    with(AddSetItem(exercise, viewModel)) { Content() }
}
