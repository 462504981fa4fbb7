/*
 * Renders PasswordVisibilityButton from a MutableState the caller owns and passes in; each click
 * inverts that flag, and the localized show and hide labels go along as the last two arguments.
 */
package com.lannera.aitrainer.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PasswordVisibilityButton
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun PasswordVisibilityToggle(
    passwordVisible: MutableState<Boolean>
) {
    PasswordVisibilityButton(
        passwordVisible.value,
        { passwordVisible.value = !passwordVisible.value },
        localizedStringResource(R.string.password_visibility_show),
        localizedStringResource(R.string.password_visibility_hide)
    )
}
