/*
 * Shows the technique bottom sheet for one planned exercise: it works out the language, training
 * place and goal, loads the reference entry and technique content from local repositories, and
 * lays out a header with search and video links, an AI media-analysis card, start and finish
 * diagrams and the technique sections. Plain local state (fullscreen path, video menu, AI picker,
 * diagram list) decides which dialogs and blocks appear. The AI flow goes from the picker dialog
 * to a photo or video launcher, then to techniqueAiViewModel.analyze. The view model's state and
 * subscription flows drive the AI card and one-off toasts. The small private composables at the
 * end render each section's text.
 */
package com.lannera.aitrainer.core.design

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.LocalizedModalBottomSheet
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.muscleGroupLabel
import com.lannera.aitrainer.core.util.buildTechniqueQuery
import com.lannera.aitrainer.core.util.openExerciseSearchQuery
import com.lannera.aitrainer.core.util.openRutubeQuery
import com.lannera.aitrainer.core.util.openYouTubeQuery
import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.data.technique.CuratedTechniqueRepository
import com.lannera.aitrainer.data.technique.LocalTechniqueRepository
import com.lannera.aitrainer.domain.exercise.TechniqueContent
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.TrainingPlace
import java.util.Locale

/** Bottom sheet with exercise technique, AI media analysis and curated rich content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExerciseTechniqueSheet(
    exercise: PlannedExercise,
    goal: String = "",
    place: TrainingPlace? = null,
    onDismiss: () -> Unit,
    techniqueAiViewModel: TechniqueAiViewModel = hiltViewModel(),
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
    // half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    val appLang = LocalAppLanguage.current
    val systemLang = Locale.getDefault().language
    // Only SYSTEM is resolved here, from the device locale: SYSTEM with "ru" or "ru-…" gives RU,
    // and SYSTEM with "de" gives EN. An explicit app language passes through unchanged.
    val effectiveLang = when {
        appLang == AppLanguage.SYSTEM && systemLang.startsWith("ru") -> AppLanguage.RU
        appLang == AppLanguage.SYSTEM -> AppLanguage.EN
        else -> appLang
    }
    // A place passed in by the caller overrides the place stored on the exercise.
    val effectivePlace = place ?: exercise.place

    // Remembered per context and built with the application context, so this object does not keep
    // a reference to the activity-scoped context.
    val repository = remember(context) {
        LocalExerciseReferenceRepository(context.applicationContext)
    }
    val curatedRepository = remember(context) {
        CuratedTechniqueRepository.create(context.applicationContext)
    }
    // Built only when one of the two repositories changes. It combines reference data and curated
    // data into one technique source.
    val techniqueRepo = remember(repository, curatedRepository) {
        LocalTechniqueRepository(repository, curatedRepository)
    }
    // Can be null when the slug is unknown. The later uses fall back through ?. and ?: instead of
    // failing.
    val reference = remember(exercise.slug) { repository.get(exercise.slug) }
    // Resolved here during composition and handed to NoDiagramsContent as a plain string.
    val noDiagramsMessage = localizedStringResource(R.string.tech_no_local_diagrams)

    // Falls back to the target muscle group when no goal is given.
    val resolvedGoal = goal.ifBlank { muscleGroupLabel(exercise.targetMuscle) }
    // Looked up again only when slug, language, place or resolved goal changes. A null result
    // switches the sections below to the tip fallback.
    val technique = remember(exercise.slug, effectiveLang, effectivePlace, resolvedGoal) {
        techniqueRepo.technique(
            exerciseId = exercise.slug,
            language = effectiveLang,
            place = effectivePlace,
            goalLabel = resolvedGoal,
        )
    }

    // isRu selects the Russian place words, the Rutube/YouTube choice on the play button and the
    // "ru"/"en" code passed to analyze.
    val isRu = effectiveLang == AppLanguage.RU
    // Fallback order is the exercise's own name, then the reference's localized name, then the raw
    // slug.
    val uiName = exercise.name.ifBlank {
        reference?.localizedName(effectiveLang) ?: exercise.slug
    }
    // MIXED gives an empty word, so the search query carries no place term. For example, HOME in
    // English adds "home" and GYM in Russian adds "в зале".
    val placeWord = when (effectivePlace) {
        TrainingPlace.GYM -> if (isRu) "в зале" else "gym"
        TrainingPlace.HOME -> if (isRu) "дома" else "home"
        TrainingPlace.OUTDOOR -> if (isRu) "на улице" else "outdoor"
        TrainingPlace.MIXED -> ""
    }
    val muscleGroupWord = muscleGroupLabel(exercise.targetMuscle)
    // Both flows are collected as Compose state, so every new value from the view model recomposes
    // the sheet.
    val aiState by techniqueAiViewModel.state.collectAsState()
    val subscription by techniqueAiViewModel.subscription.collectAsState()
    // A non-null path opens the fullscreen dialog below. Setting it back to null closes the
    // dialog.
    var fullscreenAssetPath by remember { mutableStateOf<String?>(null) }
    var showVideoSourceMenu by remember { mutableStateOf(false) }
    var showAiPicker by remember { mutableStateOf(false) }
    // Keyed on the slug, so a new exercise reloads its diagrams. It is a var so that
    // NoDiagramsContent can fill it in later through onDiagramsFound.
    var diagramAssets by remember(exercise.slug) {
        mutableStateOf(
            repository.findDiagramAssets(
                exercise.slug,
                exercise.targetMuscle,
            ),
        )
    }

    // Runs on first composition and again whenever the slug changes, so AI state left over from
    // another exercise is cleared before this one is shown.
    LaunchedEffect(exercise.slug) {
        techniqueAiViewModel.reset()
    }

    // GetContent yields null when the user backs out of the picker, and in that case nothing is
    // analysed.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            techniqueAiViewModel.analyze(context, uri, TechniqueMediaKind.PHOTO, uiName, exercise.id, exercise.slug, if (isRu) "ru" else "en")
        }
    }
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            techniqueAiViewModel.analyze(context, uri, TechniqueMediaKind.VIDEO, uiName, exercise.id, exercise.slug, if (isRu) "ru" else "en")
        }
    }

    // The effect is keyed on the resource id, so the toast shows once for each new message id
    // rather than on every recomposition. After showing it, the view model is asked to clear the
    // message.
    aiState.messageRes?.let { messageRes ->
        val message = localizedStringResource(messageRes)
        LaunchedEffect(messageRes) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            techniqueAiViewModel.clearMessage()
        }
    }

    // usePlatformDefaultWidth = false lets the dialog's Surface fill the whole screen width
    // instead of the platform's default dialog width.
    fullscreenAssetPath?.let { path ->
        Dialog(
            onDismissRequest = { fullscreenAssetPath = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                FullscreenAssetContent(
                    assetPath = path,
                    contentDescription = uiName,
                    onDismiss = { fullscreenAssetPath = null },
                )
            }
        }
    }

    // The confirm slot holds Video and the dismiss slot holds Photo. Each one hides the picker
    // before starting the system content picker, filtered by the MIME pattern.
    if (showAiPicker) {
        LocalizedAlertDialog(
            onDismissRequest = { showAiPicker = false },
            confirmButton = {
                PrimaryGradientButton(
                    text = localizedStringResource(R.string.tech_ai_video),
                    modifier = Modifier.width(120.dp),
                    onClick = {
                        showAiPicker = false
                        videoLauncher.launch("video/*")
                    },
                )
            },
            dismissButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.tech_ai_photo),
                    modifier = Modifier.width(120.dp),
                    onClick = {
                        showAiPicker = false
                        photoLauncher.launch("image/*")
                    },
                )
            },
            title = { Text(localizedStringResource(R.string.tech_ai_choose_title)) },
            text = { Text(localizedStringResource(R.string.tech_ai_choose_message)) },
        )
    }

    // Dismissing the sheet only calls onDismiss, so the caller must stop composing this sheet for
    // it to go away.
    LocalizedModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.98f),
    ) {
        // The column scrolls because the sections, diagrams and AI card together can be taller
        // than the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all remaining width, so the two icon buttons keep
                // their size when the name is long.
                Text(uiName, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                // Opens a non-video search built from the name, the muscle group and the place
                // word.
                AppIconButton(
                    onClick = {
                        val query = buildTechniqueQuery(uiName, muscleGroupWord, placeWord, effectiveLang, video = false)
                        openExerciseSearchQuery(context, query)
                    },
                ) {
                    Icon(Icons.Filled.Search, contentDescription = null)
                }
                // The Box holds the play button and, in Russian, VideoSourceMenu, both aligned
                // from the top-start corner.
                Box(contentAlignment = Alignment.TopStart) {
                    AppIconButton(
                        onClick = {
                            if (isRu) {
                                showVideoSourceMenu = true
                            } else {
                                val query = buildTechniqueQuery(uiName, muscleGroupWord, placeWord, effectiveLang, video = true)
                                openYouTubeQuery(context, query)
                            }
                        },
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null)
                    }
                    if (isRu) {
                        VideoSourceMenu(
                            expanded = showVideoSourceMenu,
                            onDismiss = { showVideoSourceMenu = false },
                            onYouTube = {
                                showVideoSourceMenu = false
                                val query = buildTechniqueQuery(uiName, muscleGroupWord, placeWord, effectiveLang, video = true)
                                openYouTubeQuery(context, query)
                            },
                            onRutube = {
                                showVideoSourceMenu = false
                                val query = buildTechniqueQuery(uiName, muscleGroupWord, placeWord, effectiveLang, video = true)
                                openRutubeQuery(context, query)
                            },
                        )
                    }
                }
            }
            // Shows the resolved goal, which may be the muscle-group label when no goal was
            // passed.
            Text(
                text = localizedStringResource(R.string.tech_goal_label, resolvedGoal),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            // The button is disabled without Pro and while an upload runs, so a second analysis
            // cannot start on top of the first. The card also shows the progress and the result.
            GlassCard(Modifier.fillMaxWidth()) {
                TechniqueAiCard(
                    onOpenPicker = { showAiPicker = true },
                    subscription = subscription,
                    aiState = aiState,
                )
            }
            // Shown only when there are assets. The block flips on by itself once onDiagramsFound
            // fills the list.
            if (diagramAssets.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only the first two assets are used: index 0 is labelled start and index 1 is
                    // labelled finish. A single asset shows only the start column, and any further
                    // assets are ignored. Tapping an image opens it fullscreen.
                    diagramAssets.take(2).forEachIndexed { index, asset ->
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                text = localizedStringResource(
                                    if (index == 0) R.string.tech_diagram_start else R.string.tech_diagram_finish,
                                ),
                                style = MaterialTheme.typography.labelLarge,
                            )
                            ExerciseAssetImage(
                                assetPath = asset,
                                contentDescription = uiName,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(180.dp)
                                    .noRippleClickable { fullscreenAssetPath = asset },
                            )
                        }
                    }
                }
            }

            // With technique content, the four core sections always appear, while mistakes, hints
            // and safety appear only when non-empty. Without content, the sheet falls back to the
            // exercise's own tip, or shows no sections if that tip is blank.
            val tech = technique
            if (tech != null) {
                Section(localizedStringResource(R.string.tech_active_muscles)) { ActiveMusclesContent(tech) }
                Section(localizedStringResource(R.string.tech_start_position)) { StartPositionContent(tech) }
                Section(localizedStringResource(R.string.tech_finish_position)) { FinishPositionContent(tech) }
                Section(localizedStringResource(R.string.tech_technique)) { TechniqueBodyContent(tech) }
                if (tech.commonMistakes.isNotEmpty()) {
                    Section(localizedStringResource(R.string.tech_mistakes)) { MistakesContent(tech) }
                }
                // Coach tips come first, then goal hints. For example, two tips and one hint
                // render as three bullets in that order.
                val hints = tech.coachTips + tech.targetGoalHints
                if (hints.isNotEmpty()) {
                    Section(localizedStringResource(R.string.tech_hints)) { HintsContent(hints) }
                }
                if (tech.safetyNotes.isNotEmpty()) {
                    Section(localizedStringResource(R.string.tech_safety)) { SafetyContent(tech) }
                }
            } else {
                if (exercise.techniqueTip.isNotBlank()) {
                    Section(localizedStringResource(R.string.tech_technique)) { TechniqueTipContent(exercise) }
                }
            }

            // This card appears only while no diagrams are known. When onDiagramsFound supplies a
            // non-empty list, this card disappears and the start/finish row and attribution
            // appear.
            if (diagramAssets.isEmpty()) {
                GlassCard {
                    NoDiagramsContent(
                        repository,
                        exercise,
                        context,
                        noDiagramsMessage,
                        onDiagramsFound = {
                            diagramAssets = it
                        },
                        onFullscreen = { fullscreenAssetPath = it },
                    )
                }
            }

            // The attribution is shown only while diagram images are on screen.
            if (diagramAssets.isNotEmpty()) {
                Text(
                    text = localizedStringResource(R.string.attribution_exercise_images),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Wraps any section body in a full-width card under a semibold primary-colour title.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold), color = MaterialTheme.colorScheme.primary)
            content()
        }
    }
}

/**
 * Shared body-text style. Every text line in this file's sections goes through it.
 */
@Composable
internal fun BodyText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
}

/**
 * A diagram over the whole dialog. A tap anywhere or the close button dismisses it.
 */
@Composable
private fun FullscreenAssetContent(
    assetPath: String,
    contentDescription: String,
    onDismiss: () -> Unit,
) {
    // A tap anywhere on the full-size Box dismisses the dialog, so the close button is an extra,
    // visible way out.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The 16 dp padding keeps the image clear of the screen edges.
        ExerciseAssetImage(
            assetPath = assetPath,
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
        )
        AppIconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp),
        ) {
            Icon(Icons.Filled.Close, contentDescription = localizedStringResource(R.string.common_close))
        }
    }
}

@Composable
private fun ActiveMusclesContent(tech: TechniqueContent) {
    // The muscles are joined with ", ", so ["chest", "triceps"] shows as "chest, triceps". An
    // empty list gives empty text, but the section is still shown.
    BodyText(tech.activeMuscles.joinToString(", "))
}

@Composable
private fun StartPositionContent(tech: TechniqueContent) {
    BodyText(tech.startPosition)
}

@Composable
private fun FinishPositionContent(tech: TechniqueContent) {
    BodyText(tech.finishPosition)
}

/**
 * Execution steps, numbered from 1 in their given order.
 */
@Composable
private fun TechniqueBodyContent(tech: TechniqueContent) {
    // Numbering starts at 1 from the list index, so the third step renders as "3. …". An empty
    // list leaves the section with only its title.
    tech.executionSteps.forEachIndexed { index, step ->
        BodyText("${index + 1}. $step")
    }
}

@Composable
private fun MistakesContent(tech: TechniqueContent) {
    // The caller shows this section only when the list is non-empty.
    BulletLines(tech.commonMistakes)
}

@Composable
private fun HintsContent(hints: List<String>) {
    // Receives the already merged coach tips and goal hints.
    BulletLines(hints)
}

@Composable
private fun SafetyContent(tech: TechniqueContent) {
    // The caller shows this section only when the safety notes are non-empty.
    BulletLines(tech.safetyNotes)
}

@Composable
private fun TechniqueTipContent(exercise: PlannedExercise) {
    // Reached only when no technique content exists and the tip is not blank.
    BodyText(exercise.techniqueTip)
}

@Composable
private fun BulletLines(lines: List<String>) {
    // Each line gets its own bullet-prefixed text, so an empty list draws nothing.
    lines.forEach { line -> BodyText("• $line") }
}
