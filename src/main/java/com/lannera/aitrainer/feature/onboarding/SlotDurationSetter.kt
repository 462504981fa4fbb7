/*
 * Wraps the view model's slot-duration setter as an (Int, Int) -> Unit callback that takes the
 * slot first, then the duration.
 */
package com.lannera.aitrainer.feature.onboarding

internal class SlotDurationSetter(
    private val vm: OnboardingViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(slot: Int, duration: Int) {
        vm.setSlotDuration(slot, duration)
    }
}
