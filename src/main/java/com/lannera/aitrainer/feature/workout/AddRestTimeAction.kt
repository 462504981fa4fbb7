package com.lannera.aitrainer.feature.workout

/**
 * Exposes only addRestTime as a () -> Unit callback; viewModel stays private.
 */
private class AddRestTimeAction(private val viewModel: WorkoutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.addRestTime()
    }
}
