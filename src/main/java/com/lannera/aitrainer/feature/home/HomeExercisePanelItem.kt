/*
 * Renders one row of the editable exercise list and wires the SwipeExerciseRow callbacks to
 * MutableState that the caller owns. Every row reads and writes the same openActionsId, so only
 * one row's actions are open at a time. Replace moves the caller into replace mode for this index,
 * delete edits the list through ExerciseDraft, and info forwards the exercise to onTechnique.
 */
package com.lannera.aitrainer.feature.home

import android.content.Context
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.PlannedExercise
import sh.calvin.reorderable.ReorderableScope

@Composable
internal fun HomeExercisePanelItem(
    scope: ReorderableScope,
    context: Context,
    language: AppLanguage,
    index: Int,
    ex: PlannedExercise,
    locked: Boolean,
    openActionsId: MutableState<String?>,
    exercises: MutableState<List<PlannedExercise>>,
    editMessage: MutableState<String?>,
    onTechnique: (PlannedExercise) -> Unit,
    replaceCandidates: MutableState<List<PlannedExercise>>,
    addMode: MutableState<Boolean>,
    replaceIndex: MutableState<Int?>,
    replaceQuery: MutableState<String>,
) {
    // Keying by id ties this row's remembered callbacks and composition state to the exercise
    // rather than to its position, so they stay with it when rows are reordered.
    key(ex.id) {
        val summary = ExerciseMetric.formatHomeExerciseSummary(context, language, ex)
        SwipeExerciseRow(
            exercise = ex,
            subtitle = summary,
            actionsOpen = openActionsId.value == ex.id,
            locked = locked,
            modifier = if (locked) {
                Modifier
            } else {
                // A locked row gets a plain Modifier and cannot be dragged; otherwise a long press
                // starts a reorder drag within the reorderable scope.
                with(scope) { Modifier.longPressDraggableHandle() }
            },
            onActionsChanged = remember(openActionsId, ex) {
                { open: Boolean -> openActionsId.value = if (open) ex.id else null }
            },
            onReplace = remember(openActionsId, index) {
                {
                    // Clears stale candidates and the query and leaves add mode, so the replace
                    // flow starts fresh for this index.
                    replaceCandidates.value = emptyList()
                    openActionsId.value = null
                    addMode.value = false
                    replaceIndex.value = index
                    replaceQuery.value = ""
                }
            },
            onDelete = remember(openActionsId, exercises, editMessage, context, language, ex) {
                {
                    openActionsId.value = null
                    // The last remaining exercise cannot be deleted: with a list of one, the list
                    // is left unchanged and a localized message is shown instead.
                    if (exercises.value.size <= 1) {
                        editMessage.value = context.stringForLanguage(language, R.string.home_exercise_keep_one)
                    } else {
                        exercises.value = ExerciseDraft.delete(exercises.value, ex.id)
                        // A successful delete clears any earlier edit message.
                        editMessage.value = null
                    }
                }
            },
            onInfo = remember(onTechnique, ex) { { onTechnique(ex) } },
        )
        // lastIndex is size minus one, so with three exercises only the rows at indices 0 and 1
        // get a divider below them.
        if (index < exercises.value.lastIndex) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )
        }
    }
}
