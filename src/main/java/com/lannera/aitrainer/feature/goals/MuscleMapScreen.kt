/*
 * Draws a muscle-map panel that holds no state of its own: a localized message, then confirm and
 * cancel buttons, stacked in a padded full-width column. Confirm passes the selection set from the
 * given MuscleMapState up to the caller, and cancel only calls onDismiss.
 */
package com.lannera.aitrainer.feature.goals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.goals.MuscleMapState

@Composable
fun MuscleMapScreen(
    state: MuscleMapState,
    onConfirm: (Set<String>) -> Unit,
    onDismiss: () -> Unit
) {
    // Arrangement.Top without spacedBy puts no gap between the message and the two buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = localizedStringResource(R.string.muscle_map_soon),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // state.selected is read inside the click lambda, so the set from the state passed in at
        // the last composition is forwarded as is, even when empty.
        PrimaryGradientButton(
            text = localizedStringResource(R.string.common_confirm),
            onClick = {
                onConfirm(state.selected)
            }
        )

        PrimaryGradientButton(
            text = localizedStringResource(R.string.common_cancel),
            onClick = onDismiss
        )
    }
}
