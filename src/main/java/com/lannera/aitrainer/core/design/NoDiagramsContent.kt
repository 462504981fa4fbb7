/*
 * Shows a no-diagram message and a button that, on each tap rather than at composition, asks the
 * repository for diagram assets matching the exercise slug and target muscle. An empty result only
 * shows a short toast with the caller's message, so this fallback stays on screen. A non-empty
 * result goes to the caller in two steps: first the whole list, then its first entry for
 * fullscreen.
 */
package com.lannera.aitrainer.core.design

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.domain.model.PlannedExercise

/**
 * Fallback shown when an exercise has no diagram. The caller owns the found list and the opened
 * asset; they reach it through onDiagramsFound and onFullscreen.
 */
@Composable
fun NoDiagramsContent(
    references: LocalExerciseReferenceRepository,
    exercise: PlannedExercise,
    context: Context,
    noLocalDiagramsMessage: String,
    onDiagramsFound: (List<String>) -> Unit,
    onFullscreen: (String) -> Unit,
) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            BodyText(localizedStringResource(R.string.tech_no_diagram))
            PrimaryGradientButton(
                text = localizedStringResource(R.string.tech_find_diagrams),
                onClick = {
                    val assets = references.findDiagramAssets(
                        exercise.slug,
                        exercise.targetMuscle,
                    )
                    if (assets.isEmpty()) {
                        // The message comes from the caller rather than a string resource here, so
                        // its wording and language are the caller's choice.
                        Toast.makeText(context, noLocalDiagramsMessage, Toast.LENGTH_SHORT).show()
                    } else {
                        // The list is reported before fullscreen opens, so the caller already
                        // holds it when the first asset is shown; first() cannot throw because
                        // this branch has a non-empty list.
                        onDiagramsFound(assets)
                        onFullscreen(assets.first())
                    }
                },
            )
        }
}
