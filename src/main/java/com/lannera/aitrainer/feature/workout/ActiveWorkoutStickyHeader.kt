/*
 * Lays out a column of text lines from plain values passed in by the caller. The title shares its
 * row with the clock, and the muscle line appears only when non-blank. The exercise position is
 * turned from a zero-based index into a one-based count, and the exercise name comes last in the
 * largest style.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Header kept above the scrolling page: workout line and elapsed time, the muscle focus (skipped
 * when blank), the exercise position and its name.
 */
@Composable
internal fun ActiveWorkoutStickyHeader(
    title: String,
    muscles: String,
    elapsedSec: Int,
    exerciseName: String,
    exerciseIndex: Int,
    exerciseCount: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The title takes `weight(1f)` and ellipsizes, so a long title never pushes the clock off
        // the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The elapsed seconds are formatted by `formatWorkoutClock`.
            Text(
                formatWorkoutClock(elapsedSec),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        // Blank includes whitespace-only strings, so those also hide the line.
        if (muscles.isNotBlank()) {
            Text(
                muscles,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // `exerciseIndex` is zero-based. Index 0 of 5 exercises is shown as 1 of 5.
        Text(
            localizedStringResource(R.string.workout_exercise_counter, exerciseIndex + 1, exerciseCount),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The name has no line limit, so a long name wraps and the header grows taller.
        Text(
            exerciseName,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}
