/*
 * Wraps ReportViewModel.retryProAnalysis as a no-argument function object for callbacks.
 */
package com.lannera.aitrainer.feature.workout

private class RetryProAnalysisAction(
    private val viewModel: ReportViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryProAnalysis()
    }
}
