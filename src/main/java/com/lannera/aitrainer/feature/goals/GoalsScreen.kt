package com.lannera.aitrainer.feature.goals

import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.design.screenBottomActionPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.goals.ALL_MUSCLE_GROUP_KEYS
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.StructuredGoalEntry

val ALL_MUSCLE_GROUPS = ALL_MUSCLE_GROUP_KEYS

/**
 * This order sets the order in which goal types are offered.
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
    val matrix by viewModel.matrix.collectAsState()
    val hasChanges by viewModel.hasPlanChanges.collectAsState()
    val hasActiveWorkout by viewModel.hasActiveWorkout.collectAsState()
    val context = LocalContext.current
    // Resolved during composition so the completion callback can show the text without a
    // composable call.
    val toastPlanUpdated = localizedStringResource(R.string.goals_plan_updated)

    // Re-evaluate goal conflicts whenever the matrix changes.
    LaunchedEffect(matrix) { viewModel.refreshConflicts() }

    // These flags use remember rather than saveable state, so an open editor closes after a
    // configuration change.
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
        // weight(1f) gives the list the remaining height, keeping the update button pinned beneath
        // it.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { goalsScreenIntro() }
            item { goalsScreenHeader(hasActiveWorkout, matrix) { editPrimary = true } }

            // Rows are keyed by goal id so each row's state follows its goal when another goal is
            // removed or replaced. Compose rejects duplicate keys, so ids must be unique.
            items(matrix.secondary, key = { it.id }) { goal ->
                goalsScreenSecondaryItem(goal, hasActiveWorkout, viewModel, matrix) { index ->
                    editSecondaryIndex = index
                }
            }

            // The add row appears only while fewer than two secondary goals exist, matching the
            // two-goal cap applied on every save.
            if (matrix.secondary.size < 2) {
                item { goalsScreenAddSecondary(hasActiveWorkout) { addSecondary = true } }
            }

            if (hasActiveWorkout) {
                item { activeWorkoutNotice() }
            }

            items(viewModel.conflicts.size) { index -> goalsScreenConflictItem(viewModel, index) }

            if (hasChanges) {
                item { planChangesNotice() }
            }
        }

        // The update button appears only when the plan has changes, and it stays disabled during
        // an active workout.
        if (hasChanges) {
            PrimaryGradientButton(
                text = localizedStringResource(R.string.goals_update_plan),
                onClick = {
                    viewModel.updateWorkoutPlan {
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

    if (editPrimary) {
        GoalEditorDialog(
            title = localizedStringResource(R.string.goals_main_goal),
            goal = matrix.primary,
            matrix = matrix,
            requirePrimary = true,
            excludeSlotIndex = null,
            onDismiss = { editPrimary = false },
            onSave = { goal ->
                viewModel.saveMatrix(matrix.copy(primary = goal))
                editPrimary = false
            },
        )
    }

    // Index 0 is titled as secondary goal 1 and any other index as goal 2. The index is also
    // passed as excludeSlotIndex.
    editSecondaryIndex?.let { index ->
        GoalEditorDialog(
            title = localizedStringResource(
                if (index == 0) R.string.goals_secondary_goal_1 else R.string.goals_secondary_goal_2,
            ),
            goal = matrix.secondary.getOrNull(index),
            matrix = matrix,
            requirePrimary = false,
            excludeSlotIndex = index,
            onDismiss = { editSecondaryIndex = null },
            onSave = { goal ->
                val nextSecondary = matrix.secondary.toMutableList()
                if (index < nextSecondary.size) {
                    // An existing slot is replaced in place, so the goal keeps its position and
                    // the list length stays the same.
                    nextSecondary[index] = goal
                } else {
                    // An index past the end appends instead; for example, index 1 with one goal
                    // becomes the second entry.
                    nextSecondary.add(goal)
                }
                // At most two secondary goals are kept.
                viewModel.saveMatrix(matrix.copy(secondary = nextSecondary.take(2)))
                editSecondaryIndex = null
            },
        )
    }

    // The title follows the current count: no secondary goals gives "goal 1", one gives "goal 2".
    // If two already exist, take(2) drops the new goal.
    if (addSecondary) {
        GoalEditorDialog(
            title = localizedStringResource(
                if (matrix.secondary.isEmpty()) R.string.goals_secondary_goal_1 else R.string.goals_secondary_goal_2,
            ),
            goal = null,
            matrix = matrix,
            requirePrimary = false,
            excludeSlotIndex = null,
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
                    // A plain Modifier leaves the chain unchanged when the card is not
                    // highlighted.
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
