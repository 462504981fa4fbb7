/*
 * Draws the 20 dp save icon with a localized description. Its tint follows a fixed priority: the
 * disabled content color while locked, primary when there are unsaved changes, and
 * onSurfaceVariant at 60% alpha when nothing has changed.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.disabledControlColors
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
internal fun HomeExercisePanelSaveIcon(
    locked: Boolean,
    dirty: Boolean,
) {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = localizedStringResource(R.string.home_exercises_save),
        modifier = Modifier.size(20.dp),
        tint = if (locked) {
            disabledControlColors().content
        } else if (dirty) {
            MaterialTheme.colorScheme.primary
        } else {
            // An alpha of 0.6 dims the idle icon so it reads as weaker than the primary tint used
            // for the dirty state.
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        },
    )
}
