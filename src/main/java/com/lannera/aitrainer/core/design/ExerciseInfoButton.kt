/*
 * Shows a 36 dp icon button with an info icon and passes clicks straight to the caller's onClick.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R

@Composable
fun ExerciseInfoButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    AppIconButton(
        onClick = onClick,
        modifier = modifier.size(36.dp),
    ) {
        // The localized string doubles as the icon's content description for accessibility
        // services.
        Icon(Icons.Filled.Info, stringResource(R.string.common_info))
    }
}
