/*
 * Wraps PasswordVisibilityButton around a visibility flag that the caller owns and passes in as a
 * MutableState, so the field that reads the same state shows or hides its text in step with this
 * button.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PasswordVisibilityButton
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class ChangePasswordCurrentVisibilityButton(
    private val currentVisible: MutableState<Boolean>
) {
    /**
     * Each tap writes back the negated value, turning true into false and false into true.
     */
    @Composable
    operator fun invoke() =
        PasswordVisibilityButton(
            visible = currentVisible.value,
            onToggleVisibility = { currentVisible.value = !currentVisible.value },
            showContentDescription = localizedStringResource(R.string.password_visibility_show),
            hideContentDescription = localizedStringResource(R.string.password_visibility_hide)
        )
}
