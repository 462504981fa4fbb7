/*
 * Exposes the view model's no-injuries choice as a no-argument callback.
 */
package com.lannera.aitrainer.feature.onboarding

internal class NoInjuriesSelector(
    private val vm: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.selectNoInjuries()
    }
}
