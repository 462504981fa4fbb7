package com.lannera.aitrainer.feature.workout

/**
 * Exposes only skipRest as a () -> Unit callback; viewModel stays private.
 */
private class SkipRestAction(private val viewModel: WorkoutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.skipRest()
    }
}
