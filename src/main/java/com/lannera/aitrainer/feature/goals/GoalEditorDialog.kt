/*
 * Shows a dialog for picking a goal type and, unless the type is cardio, a set of muscle groups,
 * then builds a StructuredGoalEntry from that selection. The selection lives in Compose state
 * seeded from `initial`, and every chip click clears any pending duplicate error. On confirm, the
 * entry is checked against `matrix` with the primary or the secondary rule, depending on
 * `isPrimary`. A reported duplicate is shown inline and the entry is not passed on; otherwise
 * `onSave` receives it.
 */
package com.lannera.aitrainer.feature.goals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AppDialogActionRow
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.localization.goalTypeLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupLabel
import com.lannera.aitrainer.core.localization.muscleGroupsLabel
import com.lannera.aitrainer.domain.goals.GoalDuplicateReason
import com.lannera.aitrainer.domain.goals.GoalDuplicateValidator
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import java.util.UUID

/**
 * `editingSecondaryIndex` is read only when `isPrimary` is false, where it is forwarded unchanged
 * to the secondary duplicate check.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun GoalEditorDialog(
    title: String,
    initial: StructuredGoalEntry?,
    matrix: GoalsMatrix,
    isPrimary: Boolean,
    editingSecondaryIndex: Int?,
    onDismiss: () -> Unit,
    onSave: (StructuredGoalEntry) -> Unit,
) {
    // Keyed on the initial entry's id, so opening the dialog for a different entry re-seeds the
    // type. A null `initial` starts at HYPERTROPHY.
    var goalType by remember(initial?.id) { mutableStateOf(initial?.goalType ?: GoalType.HYPERTROPHY) }
    // A Set cannot hold a muscle twice. The `toSet` and `+` results keep insertion order, so the
    // saved list follows the order of selection.
    var muscles by remember(initial?.id) { mutableStateOf(initial?.muscleGroups?.toSet() ?: emptySet()) }
    // Not keyed on the entry, so a shown error can outlive a change of `initial` until the next
    // chip click or confirm.
    var duplicateError by remember { mutableStateOf<GoalDuplicateReason?>(null) }

    AppDialogSheet(onDismiss = onDismiss) {
        // Title sits outside the scrolling column.
        Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        // `weight(1f, fill = false)` caps this column at the height left over after the title and
        // action row, without stretching it when short. Longer content scrolls inside it while the
        // buttons stay visible.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Options are ordered by their localized labels, so the chip order follows the current
            // language and is rebuilt on each recomposition.
            val typeOptions = GOAL_TYPES_UI.map { it to goalTypeLabel(it) }.sortedBy { it.second }.map { it.first }
            val muscleOptions =
                ALL_MUSCLE_GROUPS.map { code -> code to muscleGroupLabel(code) }.sortedBy { it.second }.map { it.first }
            Text(localizedStringResource(R.string.goals_goal_type), style = MaterialTheme.typography.labelMedium)
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                maxItemsInEachRow = 2,
            ) {
                // With `maxItemsInEachRow = 2` and each chip at 0.48 of the width, the type chips
                // form two columns.
                typeOptions.forEach { type ->
                    AccentChip(
                        label = goalTypeLabel(type),
                        selected = goalType == type,
                        onClick = {
                            goalType = type
                            duplicateError = null
                            if (type == GoalType.CARDIO) {
                                // Clearing muscles on cardio keeps a hidden selection out of the
                                // saved entry. Switching back to another type then starts with no
                                // muscles chosen.
                                muscles = emptySet()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(0.48f).height(52.dp),
                        allowWrap = true,
                        maxWrapLines = if (type == GoalType.ENDURANCE) 1 else 2,
                    )
                }
            }
            // The muscle picker is hidden for cardio, because cardio entries are saved with an
            // empty muscle list.
            if (goalType != GoalType.CARDIO) {
                Text(localizedStringResource(R.string.goals_column_muscles), style = MaterialTheme.typography.labelMedium)
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    maxItemsInEachRow = 3,
                ) {
                    // Each click toggles membership: for example, {A} becomes {A, B} after
                    // clicking B, and {A} again after clicking B a second time.
                    muscleOptions.forEach { muscle ->
                        AccentChip(
                            label = muscleGroupLabel(muscle),
                            selected = muscles.contains(muscle),
                            onClick = {
                                muscles =
                                    if (muscles.contains(muscle)) muscles - muscle else muscles + muscle
                                duplicateError = null
                            },
                            modifier = Modifier.fillMaxWidth(0.31f).height(52.dp),
                            allowWrap = true,
                            maxWrapLines = 2,
                        )
                    }
                }
            }
            // The summary box has a fixed 52dp height and scrolls on its own, so a long label list
            // does not change the dialog height. An empty string keeps that space reserved when
            // nothing is selected.
            Box(modifier = Modifier.fillMaxWidth().height(52.dp), contentAlignment = Alignment.TopStart) {
                Text(
                    text = if (muscles.isEmpty()) "" else muscleGroupsLabel(muscles.toList()),
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Each duplicate reason maps to its own message; because the `when` is exhaustive,
            // adding a reason will not compile until it gets a string here.
            duplicateError?.let { error ->
                val msgRes =
                    when (error) {
                        GoalDuplicateReason.DUPLICATES_PRIMARY -> R.string.goals_duplicate_primary
                        GoalDuplicateReason.ALREADY_ADDED -> R.string.goals_duplicate_secondary
                    }
                Text(
                    localizedStringResource(msgRes),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        val cancelLabel = localizedStringResource(R.string.common_cancel)
        val saveLabel = localizedStringResource(R.string.common_save)
        // Mirrors the guard inside `onConfirm`: non-cardio goals need at least one muscle before
        // Save is enabled.
        val canSave = goalType == GoalType.CARDIO || muscles.isNotEmpty()
        AppDialogActionRow(
            onDismiss = onDismiss,
            onConfirm = {
                if (goalType == GoalType.CARDIO || muscles.isNotEmpty()) {
                    // Reusing the initial id makes an edit keep the same identity, while a new
                    // goal gets a random UUID. Muscles are dropped for cardio as a second guard.
                    val saved =
                        StructuredGoalEntry(
                            id = initial?.id ?: UUID.randomUUID().toString(),
                            goalType = goalType,
                            muscleGroups = if (goalType == GoalType.CARDIO) emptyList() else muscles.toList(),
                        )
                    // Primary goals are checked by `validatePrimary`; otherwise the candidate is
                    // checked as a secondary, with the index of the entry being edited passed
                    // along.
                    val duplicate =
                        if (isPrimary) {
                            GoalDuplicateValidator.validatePrimary(matrix, saved)
                        } else {
                            GoalDuplicateValidator.validateNewSecondary(
                                matrix = matrix,
                                candidate = saved,
                                editingIndex = editingSecondaryIndex,
                            )
                        }
                    // On a duplicate, `onSave` is skipped and the reason is stored, which shows
                    // the error text and leaves the dialog open.
                    if (duplicate != null) {
                        duplicateError = duplicate
                    } else {
                        onSave(saved)
                    }
                }
            },
            cancelLabel = cancelLabel,
            confirmLabel = saveLabel,
            confirmEnabled = canSave,
        )
    }
}
