/*
 * Wraps ReportViewModel.adaptPlanWithAi as a no-argument function object for callbacks.
 */
package com.lannera.aitrainer.feature.workout

private class AdaptPlanAction(
    private val viewModel: ReportViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.adaptPlanWithAi()
    }
}
