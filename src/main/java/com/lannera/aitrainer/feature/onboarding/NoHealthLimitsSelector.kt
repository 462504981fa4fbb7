/*
 * Exposes the view model's no-health-limits choice as a no-argument callback.
 */
package com.lannera.aitrainer.feature.onboarding

internal class NoHealthLimitsSelector(
    private val vm: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.selectNoHealthLimits()
    }
}
