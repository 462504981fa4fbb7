/*
 * Renders the onboarding step where the user views and edits a goals matrix made of one primary
 * goal and up to two secondary goals. The composable keeps no copy of the matrix. Every change is
 * built with copy on the matrix passed in and handed to onMatrixChange, so the caller must feed
 * the updated matrix back before the screen shows it. Three local states decide which
 * GoalEditorDialog is open: the primary editor, an editor for an existing secondary index, or an
 * add editor for a new secondary. OnboardingGoalCard draws each goal with an edit button, and the
 * secondary cards also get a delete button.
 */
package com.lannera.aitrainer.feature.onboarding

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.AppEditIconButton
import com.lannera.aitrainer.core.design.AppIconButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.goalTypeLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupLabel
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.feature.goals.GoalEditorDialog

@Composable
fun OnboardingGoalsStep(
    matrix: GoalsMatrix,
    onMatrixChange: (GoalsMatrix) -> Unit
) {
    // These editor flags are remembered across recompositions but are local UI state only; the
    // matrix itself lives with the caller.
    var showPrimaryEditor by remember { mutableStateOf(false) }
    // Holds the position in matrix.secondary of the card being edited, or null when no secondary
    // editor is open.
    var editingIndex by remember { mutableStateOf<Int?>(null) }
    var showAddEditor by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(localizedStringResource(R.string.onboarding_goals_title), style = MaterialTheme.typography.titleLarge)
        Text(
            text = localizedStringResource(R.string.goals_table_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // Primary goal (always shown first)
        OnboardingGoalCard(
            title = localizedStringResource(R.string.goals_main_goal),
            entry = matrix.primary,
            highlighted = true,
            onEdit = { showPrimaryEditor = true }
        )

        // Secondary goals
        matrix.secondary.forEachIndexed { index, entry ->
            OnboardingGoalCard(
                title = if (index == 0) localizedStringResource(R.string.goals_secondary_goal_1) else localizedStringResource(R.string.goals_secondary_goal_2),
                entry = entry,
                highlighted = false,
                onEdit = { editingIndex = index },
                onDelete = {
                    onMatrixChange(matrix.copy(secondary = matrix.secondary.filterIndexed { i, _ -> i != index }))
                },
                modifier = Modifier.zIndex((index + 1).toFloat())
            )
        }

        // The add button appears only while fewer than two secondaries exist. With one secondary
        // the size is 1 and the button shows; after a save the size becomes 2 and it disappears.
        if (matrix.secondary.size < 2) {
            PrimaryGradientButton(localizedStringResource(R.string.goals_add_goal), onClick = { showAddEditor = true })
        }
    }

    if (showPrimaryEditor) {
        GoalEditorDialog(
            title = localizedStringResource(R.string.goals_main_goal),
            initial = matrix.primary,
            matrix = matrix,
            isPrimary = true,
            editingSecondaryIndex = null,
            onDismiss = { showPrimaryEditor = false },
            onSave = { entry -> onMatrixChange(matrix.copy(primary = entry)); showPrimaryEditor = false }
        )
    }

    // Copying the delegated state into a local val allows the null check to smart cast it to Int.
    // It also fixes the index the dialog's lambdas capture.
    val idx = editingIndex
    if (idx != null) {
        // Index 0 gets the first-secondary label and any other index gets the second.
        val title = if (idx == 0) localizedStringResource(R.string.goals_secondary_goal_1) else localizedStringResource(R.string.goals_secondary_goal_2)
        // On save the entry replaces the slot if idx is still inside the list, otherwise it is
        // appended. take(2) caps the result. For example, with one secondary and idx 0, the entry
        // replaces it and the list stays at size 1.
        GoalEditorDialog(
            title = title,
            initial = matrix.secondary.getOrNull(idx),
            matrix = matrix,
            isPrimary = false,
            editingSecondaryIndex = idx,
            onDismiss = { editingIndex = null },
            onSave = { entry ->
                val updated = matrix.secondary.toMutableList()
                if (idx < updated.size) updated[idx] = entry else updated.add(entry)
                onMatrixChange(matrix.copy(secondary = updated.take(2)))
                editingIndex = null
            }
        )
    }

    if (showAddEditor) {
        // The title follows the current count: with no secondaries the new goal becomes the first,
        // otherwise the second. Saving appends and then keeps at most two entries, so an entry
        // added to a full list would be cut off by take(2).
        GoalEditorDialog(
            title = if (matrix.secondary.size == 0) localizedStringResource(R.string.goals_secondary_goal_1) else localizedStringResource(R.string.goals_secondary_goal_2),
            initial = null,
            matrix = matrix,
            isPrimary = false,
            editingSecondaryIndex = null,
            onDismiss = { showAddEditor = false },
            onSave = { entry ->
                val updated = (matrix.secondary + entry).take(2)
                onMatrixChange(matrix.copy(secondary = updated))
                showAddEditor = false
            }
        )
    }
}

/**
 * The opt-in is required because FlowRow is marked with ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun OnboardingGoalCard(
    title: String,
    entry: StructuredGoalEntry?,
    highlighted: Boolean,
    onEdit: () -> Unit,
    onDelete: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    GlassCard(
        modifier = if (highlighted) {
            // The highlighted card adds a 2dp border in the primary colour with 20dp corners,
            // chained after the caller's modifier.
            modifier.fillMaxWidth().border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(20.dp))
        } else {
            modifier.fillMaxWidth()
        },
        contentPadding = PaddingValues(16.dp)
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The 40dp end padding keeps the text clear of the edit button at the top end. The
            // bottom padding is added only when a delete button sits at the bottom end, so the two
            // never overlap the text.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 40.dp, bottom = if (onDelete != null) 40.dp else 0.dp)
            ) {
                Text(
                    title,
                    style = if (highlighted) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                    color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                )
                // Shows the goal type label, or a dash when the entry or its goalType is null.
                Text(entry?.goalType?.let { goalTypeLabel(it) } ?: "—", style = MaterialTheme.typography.bodyLarge)
                // Comparing with true treats a null entry or null muscleGroups the same as an
                // empty list.
                if (entry?.muscleGroups?.isNotEmpty() == true) {
                    FlowRow(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The entry is non-null here because the enclosing condition only holds
                        // for a non-null entry. Every chip is shown selected, and tapping one
                        // opens the editor just like the edit button.
                        entry!!.muscleGroups.forEach { muscle ->
                            AccentChip(muscleGroupLabel(muscle), selected = true, onClick = onEdit)
                        }
                    }
                } else if (entry?.goalType == GoalType.CARDIO) {
                    // A cardio goal with no muscle groups shows the cardio label in place of
                    // chips.
                    Text(
                        goalTypeLabel(GoalType.CARDIO),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                } else {
                    // The prompt covers a null entry and any non-cardio goal without muscle
                    // groups.
                    Text(
                        localizedStringResource(R.string.onboarding_goals_tap_to_configure),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            AppEditIconButton(
                onClick = onEdit,
                contentDescription = localizedStringResource(R.string.goals_edit),
                modifier = Modifier.align(Alignment.TopEnd)
            )
            // The delete button appears only when onDelete is given; the primary card passes none,
            // so it cannot be removed.
            if (onDelete != null) {
                AppIconButton(
                    onClick = onDelete,
                    modifier = Modifier.align(Alignment.BottomEnd)
                ) {
                    Icon(Icons.Default.Close, localizedStringResource(R.string.goals_delete))
                }
            }
        }
    }
}
