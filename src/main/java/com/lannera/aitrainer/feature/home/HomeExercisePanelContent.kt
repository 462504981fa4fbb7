/*
 * Renders the editable exercise panel of the home screen for one scheduled workout. It shows a
 * header with reset, save and add buttons, a drag-reorderable list of exercise rows, and an
 * optional error message. All editing state comes in as MutableState holders from the caller, so
 * the draft list, its baseline, the open action menu and the replace-or-add state are shared with
 * the caller and with each row item. Reset copies the baseline back into the draft. Save passes
 * the draft to onSave and makes it the new baseline. Add starts the shared replace flow in add
 * mode.
 */
package com.lannera.aitrainer.feature.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import sh.calvin.reorderable.ReorderableColumn

/** Size of the header action icons, as in the other panel icons. */
private val iconSize = 20.dp

/**
 * The locked and dirty flags are plain values read when the panel is built, while every
 * MutableState field is written directly by the buttons, the drag handler and the row items.
 */
internal class HomeExercisePanelContent(
    private val locked: Boolean,
    private val exercises: MutableState<List<PlannedExercise>>,
    private val openActionsId: MutableState<String?>,
    private val dirty: Boolean,
    private val baseline: MutableState<List<PlannedExercise>>,
    private val editMessage: MutableState<String?>,
    private val workout: ScheduledWorkout?,
    private val onSave: (scheduledWorkoutId: String, List<PlannedExercise>) -> Unit,
    private val replaceCandidates: MutableState<List<PlannedExercise>>,
    private val addMode: MutableState<Boolean>,
    private val replaceIndex: MutableState<Int?>,
    private val replaceQuery: MutableState<String>,
    private val context: Context,
    private val language: AppLanguage,
    private val onTechnique: (PlannedExercise) -> Unit,
) {
    /**
     * Declared on ColumnScope, so it can only be called from inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weight lets the title take whatever width is left, so the
                            // fixed-width button group always sits at the right edge.
                            Text(
                                text = localizedStringResource(R.string.home_exercises),
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.weight(1f),
                            )
                            // requiredWidth keeps the three buttons at a fixed width even if the
                            // parent offers less room, so a long title cannot squeeze them.
                            Row(
                                modifier = Modifier.requiredWidth(ExerciseActionGridWidth),
                                horizontalArrangement = Arrangement.spacedBy(ExerciseActionGap),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Reset restores the last saved baseline. The click checks dirty
                                // and not locked again, even though enabled already uses the same
                                // condition.
                                ExerciseGridActionButton(
                                    onClick = {
                                        if (dirty && !locked) {
                                            exercises.value = baseline.value
                                            // Clearing the open action menu and the error message
                                            // stops either from pointing at rows that reset may
                                            // have removed or moved.
                                            openActionsId.value = null
                                            editMessage.value = null
                                        }
                                    },
                                    enabled = dirty && !locked,
                                    disabled = locked,
                                    content = {
                                        when {
                                            // A locked panel always shows a lock, a dirty one
                                            // shows the icon in full colour, and a clean one shows
                                            // it dimmed to 0.38 alpha to look disabled.
                                            locked -> Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(iconSize))
                                            dirty -> Icon(Icons.Default.Restore, contentDescription = null, modifier = Modifier.size(iconSize))
                                            else -> Icon(Icons.Default.Restore, contentDescription = null, modifier = Modifier.size(iconSize), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f))
                                        }
                                    },
                                )
                                ExerciseGridActionButton(
                                    onClick = {
                                        if (dirty && !locked) {
                                            // onSave runs only when a workout with an id exists,
                                            // but the baseline is updated below in either case.
                                            workout?.id?.let { id ->
                                                onSave(id, exercises.value)
                                            }
                                            // After this step the saved list is the target of the
                                            // next reset.
                                            baseline.value = exercises.value
                                            openActionsId.value = null
                                        }
                                    },
                                    enabled = dirty && !locked,
                                    disabled = locked,
                                    content = {
                                        when {
                                            // Same icon rule as the reset button: a lock when
                                            // locked, full colour when dirty, dimmed otherwise.
                                            locked -> Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(iconSize))
                                            dirty -> Icon(Icons.Default.Save, contentDescription = null, modifier = Modifier.size(iconSize))
                                            else -> Icon(Icons.Default.Save, contentDescription = null, modifier = Modifier.size(iconSize), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f))
                                        }
                                    },
                                )
                                // Add is enabled only when the panel is unlocked and the list has
                                // at least one exercise. The click itself checks only that the
                                // list is not empty and leaves the lock check to enabled.
                                ExerciseGridActionButton(
                                    onClick = {
                                        if (exercises.value.isNotEmpty()) {
                                            // Clearing the candidates and query and setting index
                                            // 0 resets the shared replace state so add mode starts
                                            // fresh rather than reusing an earlier search.
                                            replaceCandidates.value = emptyList()
                                            addMode.value = true
                                            replaceIndex.value = 0
                                            replaceQuery.value = ""
                                        }
                                    },
                                    enabled = !locked && exercises.value.isNotEmpty(),
                                    disabled = locked,
                                    content = {
                                        when {
                                            locked -> Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(iconSize))
                                            else -> Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(iconSize))
                                        }
                                    },
                                )
                            }
                        }
                        // An empty list shows a dash instead of the reorderable column, so a drag
                        // can never start on an empty list.
                        if (exercises.value.isEmpty()) {
                            Text(
                                text = "—",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        } else {
                            // ReorderableColumn reports a finished drag through onSettle with the
                            // old and new positions. When the panel is locked the move is dropped,
                            // so the list keeps its old order.
                            ReorderableColumn(
                                list = exercises.value,
                                onSettle = { from, to ->
                                    if (!locked) {
                                        exercises.value = ExerciseDraft.reorder(exercises.value, from, to)
                                        // The open action menu is closed because its row may now
                                        // sit at a different position.
                                        openActionsId.value = null
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                            ) { index, exercise, _ ->
                                // The row takes its long-press drag handle from this scope, and
                                // handles replace and delete itself.
                                HomeExercisePanelItem(
                                    scope = this,
                                    context = context,
                                    language = language,
                                    index = index,
                                    ex = exercise,
                                    locked = locked,
                                    openActionsId = openActionsId,
                                    exercises = exercises,
                                    editMessage = editMessage,
                                    onTechnique = onTechnique,
                                    replaceCandidates = replaceCandidates,
                                    addMode = addMode,
                                    replaceIndex = replaceIndex,
                                    replaceQuery = replaceQuery,
                                )
                            }
                        }
                        // Shown in the error colour below the list whenever a message is set.
                        // Reset clears it, and row items can set it through the shared editMessage
                        // state.
                        editMessage.value?.let { message ->
                            Text(
                                text = message,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
        }
    }
}
