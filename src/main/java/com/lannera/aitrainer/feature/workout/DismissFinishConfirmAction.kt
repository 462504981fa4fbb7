/*
 * Adapts dismissing the finish-without-save confirmation into a no-argument callback object.
 */
package com.lannera.aitrainer.feature.workout

internal class DismissFinishConfirmAction(
    private val viewModel: WorkoutViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissFinishWithoutSaveConfirm()
    }
}
