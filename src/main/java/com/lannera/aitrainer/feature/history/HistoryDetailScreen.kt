/*
 * Shows the details of one past workout session. A remembered state holder, keyed on sessionId,
 * starts at null and is handed to HistoryDetailLoader together with the view model every time the
 * screen reaches RESUMED. The layout reads that holder to draw the title, date, a meta card, one
 * card per exercise, the report analysis and any plan adaptation. Private helpers draw the report
 * and the plan-change groups. Two public formatters build planned and actual set strings, and the
 * weight style and unit depend on the app language.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.localizedWorkoutDayLabel
import com.lannera.aitrainer.core.localization.toLocalizedUiLines
import com.lannera.aitrainer.core.localization.trainingPlaceLabel
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.HistoryDetail
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.feature.workout.SavedReportAnalysisCard
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HistoryDetailScreen(
    sessionId: String,
    onBack: () -> Unit,
    onOpenReport: () -> Unit,
    viewModel: HistoryViewModel = hiltViewModel()
) {
    // Keying on sessionId makes a new session start from null, so the previous session's data is
    // never shown while the new one loads.
    val detail = remember(sessionId) { mutableStateOf<HistoryDetail?>(null) }
    // The pattern is rebuilt on each recomposition and uses the device default locale, not the app
    // language, so dates always read day.month.year with 24-hour time.
    val dateFmt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    val language = LocalAppLanguage.current

    val lifecycleOwner = LocalLifecycleOwner.current
    // repeatOnLifecycle starts the loader each time the lifecycle reaches RESUMED and cancels it
    // when the lifecycle drops below that, so the detail loads again when the user returns to the
    // screen. A change of sessionId or owner restarts the whole effect.
    LaunchedEffect(sessionId, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            HistoryDetailLoader(viewModel, sessionId, detail)(this)
        }
    }

    ScreenBackground {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this scrolling column all the height left in the outer column.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                val item = detail.value?.item
                val report = detail.value?.report
                // When the detail carries no session, the snapshot stored in the report is used,
                // so exercises can still be listed from the report alone.
                val session = detail.value?.session ?: report?.sessionSnapshot
                // A null item covers both "not loaded yet" and "no detail found", and both show
                // the same empty text.
                if (item == null) {
                    Text(text = localizedStringResource(R.string.history_empty))
                } else {
                    val context = LocalContext.current
                    val placeName = item.place?.let { trainingPlaceLabel(it) }
                    val muscles = item.muscleKeys.joinToString(", ") {
                        ExerciseCatalog.muscleName(context, language, it)
                    }
                    // Title choice: with place "Gym" and muscles "Chest, Back", the formatted
                    // resource is used. With a place and no muscles, only the place label is
                    // shown. Without a place, the localized day label of item.title is used with
                    // its leading marker removed.
                    val fullTitle = when {
                        placeName != null && muscles.isNotBlank() ->
                            localizedStringResource(R.string.history_card_title_no_date, placeName, muscles)
                        placeName != null -> placeName
                        else -> stripLeadingWorkoutMarker(localizedWorkoutDayLabel(item.title))
                    }
                    Text(
                        text = fullTitle,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Text(
                        text = dateFmt.format(Date(item.dateMillis)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    GlassCard(Modifier.fillMaxWidth()) {
                        HistoryDetailMetaContent(item).content(this)
                    }
                    // A missing report gives null, which never equals the non-null sessionId, so
                    // the button is disabled and the unavailable note below is shown.
                    val reportMatchesSession = report?.sessionId == sessionId
                    AppOutlinedButton(
                        text = localizedStringResource(R.string.history_open_report),
                        onClick = onOpenReport,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = reportMatchesSession
                    )
                    if (!reportMatchesSession) {
                        Text(
                            text = localizedStringResource(R.string.adapt_report_unavailable),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Pain counts if any logged set has it or the exercise feedback says so; null
                    // feedback counts as no pain.
                    session?.exercises?.forEach { exercise ->
                        val painReported = exercise.sets.any { it.pain } || exercise.feedback?.pain == true
                        GlassCard(Modifier.fillMaxWidth()) {
                            HistoryExerciseContent(context, language, exercise, painReported).content(this)
                        }
                    }
                    report?.let {
                        // display is null when there is no session, and reportCard then falls back
                        // to the text stored in the report.
                        val display = session?.let {
                            HistoryReportLocalization.localizedAnalysis(it, language)
                        }
                        GlassCard(Modifier.fillMaxWidth()) {
                            reportCard(display, item, it)
                        }
                        SavedReportAnalysisCard(sessionId = sessionId)
                        it.planAdaptation?.let { adaptation ->
                            GlassCard(Modifier.fillMaxWidth()) {
                                planAdaptationCard(adaptation, context, language)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only one "·" and then one "•" are removed, in that order. For example, " · Day A" becomes "Day
 * A", but "• · X" becomes "· X".
 */
private fun stripLeadingWorkoutMarker(title: String): String =
    title.trim().removePrefix("·").removePrefix("•").trim()

@Composable
private fun reportCard(display: Pair<String, String>?, item: HistoryItem, report: WorkoutReport) {
    Text(
        text = localizedStringResource(R.string.report_local_analysis),
        style = MaterialTheme.typography.titleMedium
    )
    // The analysis localized from the session comes first; without a session the text stored in
    // the report is shown.
    val summary = display?.first ?: report.aiAnalysis
    val nextWorkout = display?.second ?: report.nextWorkoutPlan
    // Blank texts are skipped, so the card may show only its heading.
    if (summary.isNotBlank()) {
        Text(text = summary, style = MaterialTheme.typography.bodyMedium)
    }
    if (nextWorkout.isNotBlank()) {
        Text(
            text = localizedStringResource(R.string.report_ai_next_workout),
            style = MaterialTheme.typography.labelLarge
        )
        Text(text = nextWorkout, style = MaterialTheme.typography.bodySmall)
    }
    // The warnings heading appears only if at least one flag is set, and each set flag adds its
    // own line.
    if (item.hadPain || item.hadHighFatigue) {
        Text(
            text = localizedStringResource(R.string.history_card_warnings),
            style = MaterialTheme.typography.labelLarge
        )
        if (item.hadPain) Text(text = localizedStringResource(R.string.history_warning_pain), style = MaterialTheme.typography.bodySmall)
        if (item.hadHighFatigue) Text(text = localizedStringResource(R.string.history_warning_fatigue), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun planAdaptationCard(adaptation: AiPlanAdaptationRecord, context: Context, language: AppLanguage) {
    Text(
        text = localizedStringResource(R.string.history_ai_plan_adjustment),
        style = MaterialTheme.typography.titleMedium
    )
    // A blank summary is skipped, and the change groups below still appear independently.
    if (adaptation.planSummary.isNotBlank()) {
        Text(text = adaptation.planSummary, style = MaterialTheme.typography.bodySmall)
    }
    // Each change can expand to several display lines, so the lists are flattened.
    // HistoryPlanChanges hides any group that ends up empty.
    HistoryPlanChanges(
        R.string.history_ai_proposed,
        adaptation.proposedChanges.flatMap { toLocalizedUiLines(it, context, language) }
    )
    HistoryPlanChanges(
        R.string.history_ai_applied,
        adaptation.appliedChanges.flatMap { toLocalizedUiLines(it, context, language) }
    )
    HistoryPlanChanges(
        R.string.history_ai_manual,
        adaptation.unappliedChanges.flatMap { toLocalizedUiLines(it, context, language) }
    )
}

@Composable
private fun HistoryPlanChanges(@StringRes titleRes: Int, changes: List<String>) {
    // Returning early keeps a heading from showing with nothing under it.
    if (changes.isEmpty()) return
    Text(
        text = localizedStringResource(titleRes),
        style = MaterialTheme.typography.labelLarge
    )
    changes.forEach { change ->
        Text(text = change, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A weight is shown only when it is above zero; null or 0f gives the reps text alone. For example,
 * 60f with "8-10" gives the language-formatted weight followed by "× 8-10".
 */
fun historyDetailPlannedValue(weightKg: Float?, reps: String, language: AppLanguage): String {
    val weight = if (weightKg != null && weightKg > 0f) {
        if (language == AppLanguage.RU) ExerciseMetric.formatWeightRu(weightKg)
        else ExerciseMetric.formatWeightEn(weightKg)
    } else null
    return if (weight != null) "$weight × $reps" else reps
}

/**
 * Reps and weight fall back to their planned values separately. For example, actual reps null with
 * planned reps 10 and an actual weight of 42.5 gives "42.5 kg × 10" in English.
 */
fun historyDetailActualValue(set: WorkoutSetLog, language: AppLanguage): String {
    val reps = set.actualReps ?: set.plannedReps
    val weight = set.actualWeightKg ?: set.plannedWeightKg
    return if (weight != null && weight > 0f) {
        // String.format uses the default locale and one decimal place, so on a comma-decimal
        // device 42.5 shows as "42,5".
        val weightStr = String.format("%.1f", weight)
        val weightUnit = if (language == AppLanguage.RU) "кг" else "kg"
        "$weightStr $weightUnit × $reps"
    } else {
        "$reps"
    }
}
