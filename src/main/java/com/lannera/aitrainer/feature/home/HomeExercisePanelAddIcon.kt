/*
 * Draws the 20 dp add icon for the home exercise panel with a localized content description. It is
 * tinted with the disabled content color while the panel is locked and with the theme's primary
 * color otherwise.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.disabledControlColors
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun HomeExercisePanelAddIcon(locked: Boolean) {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = localizedStringResource(R.string.home_exercise_add),
        modifier = Modifier.size(20.dp),
        tint = if (locked) {
            // The lock check is the only input, so a locked panel always shows the disabled
            // palette's content color here.
            disabledControlColors().content
        } else {
            MaterialTheme.colorScheme.primary
        },
    )
}
