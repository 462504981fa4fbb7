package com.lannera.aitrainer.core.design

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Click handling for the app's own buttons. Ripples are off app-wide, so the feedback is the
 * border sweep that launchSweep starts on each click.
 */
fun Modifier.appPressable(
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource,
    launchSweep: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier =
    clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Button,
    ) {
        launchSweep?.invoke()
        onClick()
    }

fun Modifier.noRippleClickable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier =
    clickable(
        interactionSource = null,
        indication = null,
        enabled = enabled,
        onClick = onClick,
    )
