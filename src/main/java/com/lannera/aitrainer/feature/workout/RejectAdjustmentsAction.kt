/*
 * Wraps ReportViewModel.rejectAdjustments as a no-argument function object for callbacks.
 */
package com.lannera.aitrainer.feature.workout

private class RejectAdjustmentsAction(
    private val viewModel: ReportViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.rejectAdjustments()
    }
}
