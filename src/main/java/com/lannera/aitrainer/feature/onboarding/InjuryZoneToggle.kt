/*
 * Wraps the view model's injury-zone toggle as a (String) -> Unit callback that forwards the key.
 */
package com.lannera.aitrainer.feature.onboarding

internal class InjuryZoneToggle(
    private val vm: OnboardingViewModel,
) : (String) -> Unit {
    override fun invoke(key: String) {
        vm.toggleInjuryZone(key)
    }
}
