/*
 * Wraps the view model's workouts-per-week setter as an (Int) -> Unit callback.
 */
package com.lannera.aitrainer.feature.onboarding

internal class WorkoutsPerWeekSetter(
    private val vm: OnboardingViewModel,
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        vm.setWorkoutsPerWeek(count)
    }
}
