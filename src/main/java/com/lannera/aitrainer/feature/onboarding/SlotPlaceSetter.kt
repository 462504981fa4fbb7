/*
 * Wraps the view model's slot-place setter as an (Int, TrainingPlace) -> Unit callback that
 * forwards the slot number and place unchanged.
 */
package com.lannera.aitrainer.feature.onboarding

import com.lannera.aitrainer.domain.model.TrainingPlace

internal class SlotPlaceSetter(
    private val vm: OnboardingViewModel,
) : (Int, TrainingPlace) -> Unit {
    override fun invoke(slot: Int, place: TrainingPlace) {
        vm.setSlotPlace(slot, place)
    }
}
