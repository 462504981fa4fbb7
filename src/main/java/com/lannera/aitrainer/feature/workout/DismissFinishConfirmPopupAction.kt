/*
 * Popup-facing callback that dismisses the view model's finish-without-save confirmation when
 * invoked.
 */
package com.lannera.aitrainer.feature.workout

internal class DismissFinishConfirmPopupAction(
    private val viewModel: WorkoutViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissFinishWithoutSaveConfirm()
    }
}
