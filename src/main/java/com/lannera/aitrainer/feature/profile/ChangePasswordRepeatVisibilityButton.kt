/*
 * Wraps PasswordVisibilityButton around a caller-owned repeatVisible flag. The button reflects the
 * flag's current value, each tap flips it, and the localized show and hide descriptions are passed
 * through.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PasswordVisibilityButton
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class ChangePasswordRepeatVisibilityButton(
    private val repeatVisible: MutableState<Boolean>
) {
    /**
     * Reading repeatVisible.value during composition makes this button recompose whenever the flag
     * changes.
     */
    @Composable
    operator fun invoke() =
        PasswordVisibilityButton(
            visible = repeatVisible.value,
            onToggleVisibility = { repeatVisible.value = !repeatVisible.value },
            showContentDescription = localizedStringResource(R.string.password_visibility_show),
            hideContentDescription = localizedStringResource(R.string.password_visibility_hide)
        )
}
