/*
 * Shows the active exercise's goal line, its action buttons and its technique tip in one card. The
 * goal line and the tip are both capped in height, so long text is cut with an ellipsis and the
 * card does not grow. Labels come from localized resources, and the training place label uses the
 * current app language.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.ExerciseActionButtons
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.localization.localAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupLabel
import com.lannera.aitrainer.core.localization.trainingPlaceQueryLabel
import com.lannera.aitrainer.domain.model.ActiveExercise

@Suppress("LongMethod")
@Composable
internal fun ExerciseHeader(exercise: ActiveExercise, onTechniqueClick: () -> Unit) {
    // One card holds the goal row, then a small gap, then the tip, in that vertical order.
    GlassCard(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the buttons take their width first, so a long goal label is cut to
            // one line instead of pushing them aside.
            Text(
                text = localizedStringResource(
                    R.string.tech_goal_label,
                    muscleGroupLabel(exercise.exercise.targetMuscle),
                ),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The buttons get the same localized muscle label as the goal text. The place label is
            // resolved for the language read from localAppLanguage.current, not through a string
            // resource.
            ExerciseActionButtons(
                exerciseName = exercise.exercise.name,
                targetMuscle = muscleGroupLabel(exercise.exercise.targetMuscle),
                trainingPlace = exercise.exercise.place.trainingPlaceQueryLabel(localAppLanguage.current),
                onTechniqueClick = onTechniqueClick,
            )
        }
        // Keeps 8 dp between the goal row and the tip, so the tip does not sit directly against
        // the buttons.
        Spacer(Modifier.height(8.dp))
        // Capped at two lines so a long technique tip cannot stretch the card.
        Text(
            exercise.exercise.techniqueTip,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
