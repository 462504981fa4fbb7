/*
 * Wraps the view model's risk-acceptance setter as a (Boolean) -> Unit callback.
 */
package com.lannera.aitrainer.feature.onboarding

internal class RiskAcceptedSetter(
    private val vm: OnboardingViewModel,
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        vm.setRiskAccepted(accepted)
    }
}
