/*
 * Wraps PasswordVisibilityButton around a caller-owned nextVisible flag, so any field that also
 * reads that MutableState shows or hides its text in step with this button.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PasswordVisibilityButton
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class ChangePasswordNextVisibilityButton(private val nextVisible: MutableState<Boolean>) {
  /**
   * The toggle writes back the negated value, so repeated taps alternate between true and false.
   */
  @Composable
  operator fun invoke() =
      PasswordVisibilityButton(
          visible = nextVisible.value,
          onToggleVisibility = { nextVisible.value = !nextVisible.value },
          showContentDescription = localizedStringResource(R.string.password_visibility_show),
          hideContentDescription = localizedStringResource(R.string.password_visibility_hide),
      )
}
