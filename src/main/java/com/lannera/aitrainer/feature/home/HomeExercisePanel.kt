/*
 * Shows a workout's exercises on the home screen and lets the user swap, delete, add and look up
 * exercises before saving. Each row is drawn over a strip of action slots and slides left when
 * dragged; the caller's open flag drives the slide animation, and a drag reports its result back
 * through onActionsChanged. The panel keeps a baseline list and a draft list in state and passes
 * those state holders to HomeExercisePanelContent. A dialog sheet searches for replacement or
 * added exercises through onLoadReplacements, and a version counter throws away search results
 * that arrive late.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.disabledControlColors
import com.lannera.aitrainer.core.design.noRippleClickable
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import kotlinx.coroutines.launch

/**
 * Draws two layers in one Box: the action slots sit at the end, and a draggable text block above
 * them slides left to uncover the slots. The open state belongs to the caller through actionsOpen
 * and onActionsChanged, and offsetX only animates toward it. While locked is true the row cannot
 * be dragged, the replace and delete slots cannot be tapped, and the row animates back to closed.
 */
@Composable
internal fun SwipeExerciseRow(
    exercise: PlannedExercise,
    subtitle: String,
    actionsOpen: Boolean,
    locked: Boolean,
    modifier: Modifier,
    onActionsChanged: (Boolean) -> Unit,
    onReplace: () -> Unit,
    onDelete: () -> Unit,
    onInfo: () -> Unit,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Swipe distance that fully reveals the replace and delete slots
    val revealPx = with(density) { ((ExerciseActionSlotSize + ExerciseActionGap) * 2).toPx() }
    // Keyed by exercise.id, so a different exercise shown in this row starts closed at 0. The
    // value stays between -revealPx and 0, where more negative means further open.
    val offsetX = remember(exercise.id) { Animatable(0f) }
    // Fraction of the reveal distance covered so far. For example, with revealPx = 200 and offsetX
    // = -100, the progress is 0.5.
    val revealProgress = (-offsetX.value / revealPx).coerceIn(0f, 1f)
    val revealState = SwipeActionRevealState.fromProgress(revealProgress)

    // Runs again whenever the caller opens or closes the row or changes the lock. This is how a
    // row closes when another row opens, and locked overrides an open request.
    LaunchedEffect(actionsOpen, locked) {
        offsetX.animateTo(if (actionsOpen && !locked) -revealPx else 0f, animationSpec = tween(180))
    }

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The strip is 148dp wide, aligned to the end, and drawn above the text layer. The info
        // slot is always uncovered because the text stops 54dp from the end.
        Row(
            modifier = Modifier
                .requiredWidth(ExerciseActionGridWidth)
                .zIndex(2f)
                .align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.spacedBy(ExerciseActionGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Replace sits furthest from the end, so it is the last slot uncovered. It becomes
            // tappable only when the row is almost fully open (progress at least 0.99).
            SwipeActionButton(
                onClick = onReplace,
                alpha = revealState.replaceAlpha,
                enabled = actionsOpen && revealProgress >= 0.99f,
                locked = locked,
            ) {
                Icon(
                    imageVector = Icons.Default.SwapHoriz,
                    contentDescription = localizedStringResource(R.string.home_exercise_replace),
                    tint = if (locked) disabledControlColors().content else MaterialTheme.colorScheme.primary,
                )
            }
            // Delete sits next to info and is uncovered first, so it becomes tappable once
            // progress reaches 0.55.
            SwipeActionButton(
                onClick = onDelete,
                alpha = revealState.deleteAlpha,
                enabled = actionsOpen && revealProgress >= 0.55f,
                locked = locked,
            ) {
                Icon(
                    imageVector = Icons.Default.DeleteOutline,
                    contentDescription = localizedStringResource(R.string.home_exercise_delete),
                    tint = if (locked) disabledControlColors().content else MaterialTheme.colorScheme.error,
                )
            }
            // Info does not depend on lock or reveal state and can always be tapped.
            ExerciseGridActionButton(onClick = onInfo) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // The caller's modifier goes before the drag handler. pointerInput is keyed on locked and
        // revealPx, so its detector restarts when either changes.
        Box(
            Modifier
                .fillMaxWidth()
                .then(modifier)
                .pointerInput(exercise.id, locked, revealPx) {
                    // While locked, no drag detector is installed, so horizontal drags do nothing.
                    if (locked) return@pointerInput
                    // When a drag ends, the row opens only if it has been pulled past 35% of the
                    // reveal distance. For example, with revealPx = 200 the offset must be -70 or
                    // less. The result goes to the caller first, and then the row settles at that
                    // position.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            val open = offsetX.value <= -revealPx * 0.35f
                            onActionsChanged(open)
                            scope.launch {
                                // The spring settles the row at fully open or closed, regardless
                                // of where the drag stopped.
                                offsetX.animateTo(
                                    if (open) -revealPx else 0f,
                                    animationSpec = spring(
                                        dampingRatio = 0.82f,
                                        stiffness = Spring.StiffnessMediumLow,
                                    ),
                                )
                            }
                        },
                        onDragCancel = {
                            onActionsChanged(false)
                            scope.launch { offsetX.animateTo(0f, animationSpec = spring()) }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            scope.launch {
                                // Each drag step is clamped to the range -revealPx to 0. For
                                // example, -190 moved by -30 stops at -200. snapTo is a suspend
                                // call, so it needs a coroutine.
                                offsetX.snapTo((offsetX.value + dragAmount).coerceIn(-revealPx, 0f))
                            }
                        },
                    )
                }
                .heightIn(min = 52.dp)
                .padding(vertical = 2.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The offset is applied as a translation when drawing, so dragging moves the text
            // without a new layout pass. The end padding leaves room for the info slot.
            Column(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .padding(end = ExerciseActionSlotSize + 6.dp)
                    .graphicsLayer { translationX = offsetX.value },
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                Text(
                    exercise.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Thin wrapper used for the two swipe slots. A locked slot is never clickable and gets the
 * disabled border, and its background is always transparent.
 */
@Composable
private fun SwipeActionButton(
    onClick: () -> Unit,
    alpha: Float,
    enabled: Boolean,
    locked: Boolean,
    content: @Composable () -> Unit,
) {
    ExerciseGridActionButton(
        onClick = onClick,
        enabled = enabled && !locked,
        disabled = locked,
        transparent = true,
        alpha = alpha,
        content = content,
    )
}

/**
 * 48dp is the touch area of each slot, and the 36dp visual box sits centred inside it.
 */
internal val ExerciseActionSlotSize = 48.dp
internal val ExerciseActionVisualSize = 36.dp
internal val ExerciseActionGap = 2.dp
/**
 * Three slots plus two gaps: 48 × 3 + 2 × 2 = 148dp.
 */
internal val ExerciseActionGridWidth = ExerciseActionSlotSize * 3 + ExerciseActionGap * 2

/**
 * enabled controls only whether the slot can be clicked, while disabled controls only the colours.
 * They default to opposites but can be set separately, as SwipeActionButton does.
 */
@Composable
internal fun ExerciseGridActionButton(
    onClick: () -> Unit,
    enabled: Boolean = true,
    disabled: Boolean = !enabled,
    transparent: Boolean = false,
    alpha: Float = 1f,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier
            .size(ExerciseActionSlotSize)
            .graphicsLayer {
                // alpha also scales the slot between 86% and 100%. For example, alpha 0 gives
                // 0.86, 0.5 gives 0.93, and 1 gives 1.0.
                this.alpha = alpha
                scaleX = 0.86f + 0.14f * alpha
                scaleY = 0.86f + 0.14f * alpha
            }
            .then(if (enabled) Modifier.noRippleClickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(ExerciseActionVisualSize)
                .clip(shape)
                .background(
                    when {
                        // The background is chosen in order: transparent first, then disabled
                        // colours, then the surface colour, dimmed from 0.64 to 0.16 when the slot
                        // is not enabled.
                        transparent -> Color.Transparent
                        disabled -> disabledControlColors().background
                        else -> MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = if (enabled) 0.64f else 0.16f)
                    },
                    shape,
                )
                .border(
                    1.dp,
                    if (disabled) disabledControlColors().border
                    else MaterialTheme.colorScheme.outline.copy(alpha = 0.24f),
                    shape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

/**
 * A null workout gives an empty list and a null id. When canReplace is false, the content is
 * created with locked set to true.
 */
@Composable
fun HomeExercisePanel(
    workout: ScheduledWorkout?,
    onTechnique: (PlannedExercise) -> Unit,
    onSave: (String, List<PlannedExercise>) -> Unit,
    onLoadReplacements: (Int, String, (List<PlannedExercise>) -> Unit) -> Unit,
    canReplace: Boolean = false,
) {
    val context = LocalContext.current
    val appLanguage = LocalAppLanguage.current
    val workoutId = workout?.id
    val actualExercises = workout?.exercises.orEmpty()
    // Baseline and draft are keyed on workoutId, so switching workouts rebuilds both. The draft
    // starts equal to the baseline, and isDirty turns true only once they differ.
    val baselineState = remember(workoutId) { mutableStateOf(actualExercises) }
    var baseline by baselineState
    val draftState = remember(workoutId) { mutableStateOf(baseline) }
    var draftExercises by draftState
    // The sheet state is not keyed on workoutId, so an open search stays open when the workout
    // changes.
    val replaceIndexState = remember { mutableStateOf<Int?>(null) }
    var replaceIndex by replaceIndexState
    val isAddingState = remember { mutableStateOf(false) }
    var isAdding by isAddingState
    val replaceQueryState = remember { mutableStateOf("") }
    var replaceQuery by replaceQueryState
    val replaceCandidatesState = remember { mutableStateOf<List<PlannedExercise>>(emptyList()) }
    var replaceCandidates by replaceCandidatesState
    // Increases by one for each search request, so the result callback can tell whether it is
    // still the latest request.
    var replaceRequestVersion by remember { mutableStateOf(0) }
    val openActionsState = remember(workoutId) { mutableStateOf<String?>(null) }
    var openActionsExerciseId by openActionsState
    val editMessageState = remember(workoutId) { mutableStateOf<String?>(null) }
    var editMessage by editMessageState
    val isDirty = ExerciseDraft.isDirty(baseline, draftExercises)

    // New data for the same workout id also replaces both lists, so any unsaved draft edits are
    // thrown away. Open row actions and any edit message are cleared too.
    LaunchedEffect(workoutId, actualExercises) {
        draftExercises = actualExercises
        baseline = actualExercises
        openActionsExerciseId = null
        editMessage = null
    }

    // Candidates are cleared before each lookup, and nothing is requested while replaceIndex is
    // null. For example, typing "p" starts request 1 and "pu" starts request 2. A late reply to
    // request 1 then fails the check below and is ignored.
    LaunchedEffect(replaceIndex, replaceQuery) {
        val requestVersion = replaceRequestVersion + 1
        replaceRequestVersion = requestVersion
        replaceCandidates = emptyList()
        replaceIndex?.let { index ->
            val query = replaceQuery
            // The callback may run at any later time, so it checks that the version, index and
            // query are all still current before storing the result.
            onLoadReplacements(index, query) { result ->
                // Drop results that arrive after a newer request was started
                if (requestVersion == replaceRequestVersion && index == replaceIndex && query == replaceQuery) {
                    replaceCandidates = result
                }
            }
        }
    }

    // The content receives the MutableState holders rather than their values, so it can read and
    // change draft, baseline, open row, message and sheet state directly.
    GlassCard {
            with(
                HomeExercisePanelContent(
                    locked = !canReplace,
                    exercises = draftState,
                    openActionsId = openActionsState,
                    dirty = isDirty,
                    baseline = baselineState,
                    editMessage = editMessageState,
                    workout = workout,
                    onSave = onSave,
                    replaceCandidates = replaceCandidatesState,
                    addMode = isAddingState,
                    replaceIndex = replaceIndexState,
                    replaceQuery = replaceQueryState,
                    context = context,
                    language = appLanguage,
                    onTechnique = onTechnique,
                )
            ) { Content() }
        }

        // The sheet is shown whenever replaceIndex is set, including in add mode. Any way of
        // closing it must reset both replaceIndex and isAdding.
        replaceIndex?.let { index ->
            AppDialogSheet(onDismiss = { replaceIndex = null; isAdding = false }) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 500.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        localizedStringResource(if (isAdding) R.string.home_exercise_add else R.string.home_exercise_replace),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    OutlinedTextField(
                        value = replaceQuery,
                        onValueChange = { replaceQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(localizedStringResource(R.string.home_exercise_search)) },
                        singleLine = true,
                    )
                    // Picking a candidate changes only the draft, never the baseline, so the panel
                    // stays dirty until the lists match again. Picking also closes the sheet and
                    // any open row actions.
                    replaceCandidates.forEach { candidate ->
                        AppOutlinedButton(candidate.name, onClick = {
                            draftExercises = if (isAdding) {
                                ExerciseDraft.add(draftExercises, candidate)
                            } else {
                                ExerciseDraft.replace(draftExercises, index, candidate)
                            }
                            openActionsExerciseId = null
                            editMessage = null
                            replaceIndex = null
                            isAdding = false
                        }, Modifier.fillMaxWidth())
                    }
                    // This message also shows while a search is still loading, because each new
                    // request clears the candidates first.
                    if (replaceCandidates.isEmpty()) {
                        Text(
                            localizedStringResource(R.string.home_exercise_no_matches),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Close does the same as dismissing the sheet.
                    AppTextButton(localizedStringResource(R.string.common_close), onClick = {
                        replaceIndex = null
                        isAdding = false
                    }, Modifier.align(Alignment.End))
                }
            }
        }
}
