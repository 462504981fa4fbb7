package com.lannera.aitrainer.feature.workout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lannera.aitrainer.core.design.AppOutlinedButton

/** Secondary action of the active workout, drawn as the app's outlined button. */
@Composable
internal fun WorkoutActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null,
) {
    AppOutlinedButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        icon = leadingIcon,
    )
}
