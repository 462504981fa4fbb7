/*
 * Renders the rest countdown for a finished set as a card with a label, a running clock and
 * buttons to extend or skip the rest, and turns a second count into clock text. When exiting
 * becomes true the card's opacity animates from 1 to 0 over 400 ms and both buttons are disabled
 * at the same moment, so a tap during the fade reaches neither onSkip nor onExtend. The card stays
 * in the layout while it fades, and the caller decides when to stop composing it.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Rest countdown shown under the completed set it belongs to. While [exiting] it fades out over
 * the 420 ms the view model waits before clearing the rest, and its buttons no longer respond.
 */
@Composable
internal fun AnchoredRestCard(
    secondsLeft: Int,
    exiting: Boolean,
    onSkip: () -> Unit,
    onExtend: () -> Unit,
) {
    // Animating toward a target keeps the card composed during the fade; if exiting flips back to
    // false mid-fade, the alpha animates back up from its current value instead of jumping.
    val alpha by animateFloatAsState(
        targetValue = if (exiting) 0f else 1f,
        animationSpec = tween(400),
        label = "restExit",
    )
    GlassCard(Modifier.fillMaxWidth().alpha(alpha)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(localizedStringResource(R.string.workout_rest), style = MaterialTheme.typography.titleSmall)
            Text(
                formatWorkoutClock(secondsLeft),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppOutlinedButton(
                text = localizedStringResource(R.string.workout_add_rest),
                onClick = onExtend,
                modifier = Modifier.weight(1f),
                enabled = !exiting,
            )
            PrimaryGradientButton(
                text = localizedStringResource(R.string.workout_skip_rest),
                onClick = onSkip,
                modifier = Modifier.weight(1f),
                enabled = !exiting,
            )
        }
    }
}

/** 75 s reads "1:15", 3725 s reads "1:02:05". */
internal fun formatWorkoutClock(seconds: Int): String {
    // A countdown that overshoots below zero is clamped, so the clock shows "0:00" rather than a
    // negative time.
    val safe = seconds.coerceAtLeast(0)
    val hours = safe / 3600
    // Traced for 3725 s: hours = 1, 3725 % 3600 = 125, 125 / 60 = 2 minutes and 3725 % 60 = 5
    // seconds.
    val minutes = safe % 3600 / 60
    val secs = safe % 60
    // The hours field appears only from 3600 s, and minutes are zero-padded only then, so 3599 s
    // reads "59:59" and 3600 s reads "1:00:00".
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, secs) else "%d:%02d".format(minutes, secs)
}
