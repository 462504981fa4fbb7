/*
 * Draws the 20 dp close icon that discards panel edits, with a localized description. Its tint
 * follows a fixed priority: the disabled content color while locked, the error color when there
 * are unsaved changes, and the muted onSurfaceVariant otherwise.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.disabledControlColors
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun HomeExercisePanelCloseIcon(
    locked: Boolean,
    dirty: Boolean,
) {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = localizedStringResource(R.string.home_exercises_discard),
        modifier = Modifier.size(20.dp),
        tint = if (locked) {
            disabledControlColors().content
        } else if (dirty) {
            // A panel that is both locked and dirty still shows the disabled color, because the
            // locked branch is checked first.
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}
