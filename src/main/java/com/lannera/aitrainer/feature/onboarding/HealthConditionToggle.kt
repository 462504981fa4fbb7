/*
 * Wraps the view model's health-condition toggle as a (String) -> Unit callback that forwards the
 * key.
 */
package com.lannera.aitrainer.feature.onboarding

internal class HealthConditionToggle(
    private val vm: OnboardingViewModel,
) : (String) -> Unit {
    override fun invoke(key: String) {
        vm.toggleHealthCondition(key)
    }
}
