/*
 * Shows one selectable chip per training place, wrapping inside a FlowRow. The shared state is
 * read to mark the selected chip and is overwritten when a chip is tapped.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.localization.trainingPlaceLabel
import com.lannera.aitrainer.domain.model.TrainingPlace

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.TrainingPlaceChips(
    placeState: MutableState<TrainingPlace>
) {
    // Only these three places get chips, in this order.
    listOf(TrainingPlace.GYM, TrainingPlace.HOME, TrainingPlace.OUTDOOR).forEach { place ->
        val label = trainingPlaceLabel(place)
        AccentChip(label, placeState.value == place, { placeState.value = place })
    }
}
