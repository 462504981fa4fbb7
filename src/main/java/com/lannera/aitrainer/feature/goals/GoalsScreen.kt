/*
 * Renders the goals editor: a highlighted primary goal, up to two secondary goals, cards for goal
 * conflicts, and a button that rebuilds the workout plan. State comes from GoalsViewModel flows.
 * Three local flags decide which GoalEditorDialog is open. Each dialog's onSave builds a new
 * GoalsMatrix from the currently collected matrix and passes it to saveMatrix, so the screen
 * changes only when the view model emits again. While a workout is active, every add, edit, delete
 * and update control is shown but disabled.
 */
package com.lannera.aitrainer.feature.goals

import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppEditIconButton
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.design.screenBottomActionPadding
import com.lannera.aitrainer.core.localization.goalTypeLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupsLabel
import com.lannera.aitrainer.domain.goals.ALL_MUSCLE_GROUP_KEYS
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry

val ALL_MUSCLE_GROUPS = ALL_MUSCLE_GROUP_KEYS

/**
 * Goal types in a fixed display order, seven entries in total.
 */
val GOAL_TYPES_UI = listOf(
    GoalType.HYPERTROPHY,
    GoalType.FAT_LOSS,
    GoalType.TONE,
    GoalType.STRENGTH,
    GoalType.ENDURANCE,
    GoalType.TECHNIQUE_CONTROL,
    GoalType.CARDIO,
)

@Composable
fun GoalsScreen(viewModel: GoalsViewModel = hiltViewModel()) {
    // collectAsState makes each of these three flows trigger recomposition when it emits a new
    // value.
    val matrix by viewModel.matrix.collectAsState()
    val hasChanges by viewModel.hasPlanChanges.collectAsState()
    val hasActiveWorkout by viewModel.hasActiveWorkout.collectAsState()
    val context = LocalContext.current
    // The text is resolved here, during composition, because the Toast callback runs later outside
    // composition, where a composable lookup cannot be made.
    val toastPlanUpdated = localizedStringResource(R.string.goals_plan_updated)

    // Re-evaluate goal conflicts whenever the matrix changes.
    LaunchedEffect(matrix) { viewModel.refreshConflicts() }

    // Dialog switches. editSecondaryIndex is null while its dialog is closed; otherwise it holds
    // the secondary slot being edited.
    var editPrimary by remember { mutableStateOf(false) }
    var editSecondaryIndex by remember { mutableStateOf<Int?>(null) }
    var addSecondary by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .compactStatusBarsPadding()
            ,
        verticalArrangement = Arrangement.Top,
    ) {
        // weight(1f) gives the list whatever height remains, so the update button below it stays
        // visible instead of scrolling away.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { goalsScreenIntro() }
            item { goalsScreenHeader(hasActiveWorkout, matrix) { editPrimary = true } }

            // Keying by id keeps each card's composition attached to its goal when an earlier goal
            // is removed and later items shift up.
            items(matrix.secondary, key = { it.id }) { goal ->
                goalsScreenSecondaryItem(goal, hasActiveWorkout, viewModel, matrix) { index ->
                    editSecondaryIndex = index
                }
            }

            // The add button shows only while a slot is free: with size 1 it appears, with size 2
            // it is hidden.
            if (matrix.secondary.size < 2) {
                item { goalsScreenAddSecondary(hasActiveWorkout) { addSecondary = true } }
            }

            if (hasActiveWorkout) {
                item { activeWorkoutNotice() }
            }

            // The count is read when the list is built. Each item looks its conflict up again by
            // position and draws nothing if that position no longer exists.
            items(viewModel.conflicts.size) { index -> goalsScreenConflictItem(viewModel, index) }

            if (hasChanges) {
                item { planChangesNotice() }
            }
        }

        // The button sits outside the LazyColumn and appears only when the view model reports plan
        // changes.
        if (hasChanges) {
            PrimaryGradientButton(
                text = localizedStringResource(R.string.goals_update_plan),
                onClick = {
                    viewModel.updateWorkoutPlan {
                        // This callback is run by updateWorkoutPlan, so the toast shows only if
                        // that call reaches it.
                        Toast.makeText(context, toastPlanUpdated, Toast.LENGTH_SHORT).show()
                    }
                },
                enabled = !hasActiveWorkout,
                modifier = Modifier
                    .fillMaxWidth()
                    .screenBottomActionPadding(),
            )
        }
    }

    // Saving replaces only the primary goal and keeps the existing secondary list as is.
    if (editPrimary) {
        GoalEditorDialog(
            title = localizedStringResource(R.string.goals_main_goal),
            initial = matrix.primary,
            matrix = matrix,
            isPrimary = true,
            editingSecondaryIndex = null,
            onDismiss = { editPrimary = false },
            onSave = { goal ->
                viewModel.saveMatrix(matrix.copy(primary = goal))
                editPrimary = false
            },
        )
    }

    // Index 0 is titled as secondary goal 1 and any other index as goal 2. The index is also
    // passed as editingSecondaryIndex.
    editSecondaryIndex?.let { index ->
        GoalEditorDialog(
            title = localizedStringResource(
                if (index == 0) R.string.goals_secondary_goal_1 else R.string.goals_secondary_goal_2,
            ),
            initial = matrix.secondary.getOrNull(index),
            matrix = matrix,
            isPrimary = false,
            editingSecondaryIndex = index,
            onDismiss = { editSecondaryIndex = null },
            onSave = { goal ->
                val nextSecondary = matrix.secondary.toMutableList()
                if (index < nextSecondary.size) {
                    // An index inside the list overwrites that slot. For example, index 0 with two
                    // goals gives [new, second].
                    nextSecondary[index] = goal
                } else {
                    // An index at or past the end appends instead. For example, index 1 with one
                    // goal gives [first, new].
                    nextSecondary.add(goal)
                }
                // At most two secondary goals are kept.
                viewModel.saveMatrix(matrix.copy(secondary = nextSecondary.take(2)))
                editSecondaryIndex = null
            },
        )
    }

    // The title follows the current count: an empty list gets the first-goal title, otherwise the
    // second-goal title. Because the new goal is appended and then take(2) is applied, adding to
    // [a, b] would leave [a, b] and drop the new goal.
    if (addSecondary) {
        GoalEditorDialog(
            title = localizedStringResource(
                if (matrix.secondary.isEmpty()) R.string.goals_secondary_goal_1 else R.string.goals_secondary_goal_2,
            ),
            initial = null,
            matrix = matrix,
            isPrimary = false,
            editingSecondaryIndex = null,
            onDismiss = { addSecondary = false },
            onSave = { goal ->
                viewModel.saveMatrix(
                    matrix.copy(secondary = (matrix.secondary + goal).take(2)),
                )
                addSecondary = false
            },
        )
    }
}

/**
 * Shared card for primary and secondary goals. The caller's modifier comes first, then full width,
 * then an optional 2dp primary-colour border with 20dp rounded corners. Leaving onDelete null
 * hides the delete button.
 */
@Composable
private fun GoalTableCard(
    title: String,
    goal: StructuredGoalEntry,
    onEdit: () -> Unit,
    highlighted: Boolean = false,
    onDelete: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    locked: Boolean = false,
) {
    GlassCard(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (highlighted) {
                    Modifier.border(
                        width = 2.dp,
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(20.dp),
                    )
                } else {
                    // The non-highlighted branch adds nothing, so then() leaves the chain
                    // unchanged.
                    Modifier
                },
            ),
    ) {
        goalTableCardContent(
            title,
            goal,
            onEdit,
            onDelete,
            locked
        )
    }
}

@Composable
private fun goalsScreenHeader(
    locked: Boolean,
    matrix: GoalsMatrix,
    onEditPrimary: () -> Unit,
) {
    // The value is copied to a local so the null check below smart-casts it to non-null.
    val primary = matrix.primary
    if (primary != null) {
        GoalTableCard(
            title = localizedStringResource(R.string.goals_main_goal),
            goal = primary,
            onEdit = onEditPrimary,
            highlighted = true,
            locked = locked,
        )
    } else {
        // Without a primary goal the header only offers to choose one.
        AppOutlinedButton(
            text = localizedStringResource(R.string.goals_main_goal),
            onClick = onEditPrimary,
            modifier = Modifier.fillMaxWidth(),
            enabled = !locked,
        )
    }
}

@Composable
private fun goalsScreenSecondaryItem(
    goal: StructuredGoalEntry,
    locked: Boolean,
    viewModel: GoalsViewModel,
    matrix: GoalsMatrix,
    onEdit: (Int) -> Unit,
) {
    // The position is looked up from the matrix with indexOf, which uses equals, rather than being
    // passed in. It picks the title (0 gives goal 1, any other value gives goal 2) and is the
    // index handed to both the edit dialog and removeSecondary.
    val index = matrix.secondary.indexOf(goal)
    GoalTableCard(
        title = localizedStringResource(
            if (index == 0) R.string.goals_secondary_goal_1 else R.string.goals_secondary_goal_2,
        ),
        goal = goal,
        onEdit = { onEdit(index) },
        onDelete = { viewModel.removeSecondary(index) },
        locked = locked,
    )
}

@Composable
private fun goalsScreenAddSecondary(
    locked: Boolean,
    onAdd: () -> Unit,
) {
    // Disabled rather than hidden during an active workout, so the slot still shows on screen.
    AppOutlinedButton(
        text = localizedStringResource(R.string.goals_add_secondary),
        onClick = onAdd,
        modifier = Modifier.fillMaxWidth(),
        enabled = !locked,
    )
}

@Composable
private fun goalsScreenConflictItem(
    viewModel: GoalsViewModel,
    index: Int,
) {
    // The count captured by the list and the current conflicts list can differ, so a missing index
    // returns early and draws no card.
    val conflict = viewModel.conflicts.getOrNull(index) ?: return
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = localizedStringResource(R.string.goals_conflict),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(text = conflict.message, style = MaterialTheme.typography.bodyMedium)
        // A blank recommendation is skipped so no empty text line is drawn under the message.
        if (conflict.recommendation.isNotBlank()) {
            Text(
                text = conflict.recommendation,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun goalTableCardContent(
    title: String,
    goal: StructuredGoalEntry,
    onEdit: () -> Unit,
    onDelete: (() -> Unit)?,
    locked: Boolean,
) {
    // The text column takes all spare width through weight(1f), pushing the edit and delete
    // buttons to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(text = title, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            Text(text = goalTypeLabel(goal.goalType), style = MaterialTheme.typography.titleMedium)
            // The muscle-group line is left out when the goal has no groups, so the card shows
            // only the title and goal type.
            if (goal.muscleGroups.isNotEmpty()) {
                Text(
                    text = muscleGroupsLabel(goal.muscleGroups),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Editing and deleting are both disabled while a workout is active.
        AppEditIconButton(
            onClick = onEdit,
            contentDescription = localizedStringResource(R.string.goals_edit),
            enabled = !locked,
        )
        // Only secondary cards supply onDelete; the primary card passes none, so it has no delete
        // button.
        if (onDelete != null) {
            // locked is also passed to GoalDeleteIcon, and whatever it returns is invoked here as
            // the button content.
            IconButton(onClick = onDelete, enabled = !locked) { GoalDeleteIcon(locked)() }
        }
    }
}
