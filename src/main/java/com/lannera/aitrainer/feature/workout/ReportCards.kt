/*
 * Builds the report cards: new records, the local analysis, the Pro analysis with its loading
 * transition, and the message resource for each AI gateway error code. ProAnalysisCard reads the
 * clock once and uses that moment both to build the card presentation and to check for an action
 * error, then hands both to ProAnalysisCardContent. Any structured analysis result goes through
 * AnalysisResultContent, which passes each section to AnalysisSection. AnalysisSection drops blank
 * lines and leaves out sections with nothing left, so a sparse result shows only the parts that
 * have text.
 */
package com.lannera.aitrainer.feature.workout

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.workout.analysisActionError
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.feature.history.achievementValueText

/** Records this workout set, each with the value it replaced when there was one. */
@Composable
internal fun NewAchievementRecordCard(report: WorkoutReport) {
    // The language is read once and passed to every achievementValueText call, so all values are
    // formatted for the app language rather than the device locale.
    val language = LocalAppLanguage.current
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            localizedStringResource(R.string.achievement_new_record_title),
            style = reportSectionTitleStyle,
            color = MaterialTheme.colorScheme.primary,
        )
        // The title is drawn before this loop, so an empty record list still shows a card with
        // only its title.
        report.newAchievementRecords.forEach { record ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(record.exerciseName, style = reportBodyStyle, color = MaterialTheme.colorScheme.onSurface)
                Text(
                    "${localizedStringResource(R.string.achievement_new_record)}: " +
                        achievementValueText(record.metricType, record.newValue, language),
                    style = reportSecondaryStyle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                /**
                 * The old-value line appears only when a previous record existed; a first record
                 * shows just the new value.
                 */
                record.oldValue?.let { old ->
                    Text(
                        "${localizedStringResource(R.string.achievement_old_record)}: " +
                            achievementValueText(record.metricType, old, language),
                        style = reportSecondaryStyle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The local analysis made when the workout was finished; a report without the structured result
 * shows its stored analysis text.
 */
@Composable
internal fun LocalRecommendationCard(report: WorkoutReport) {
    val local = report.localAnalysis
    // Nothing is drawn when there is no structured result and the stored text is blank, so a
    // report without any analysis gets no empty card.
    if (local == null && report.aiAnalysis.isBlank()) return
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            localizedStringResource(R.string.report_local_analysis),
            style = reportSectionTitleStyle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // A structured result takes precedence over the stored text when both exist.
        if (local != null) {
            AnalysisResultContent(local)
        } else {
            Text(report.aiAnalysis, style = reportBodyStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Pro analysis section. The spinner follows the manual request; [onPrimaryAction] starts or
 * retries the analysis and [onOpenAnalysis] is offered to users without Pro.
 */
@Composable
internal fun ProAnalysisCard(
    report: WorkoutReport,
    isPro: Boolean,
    analysisRequest: ManualAiRequestState,
    onPrimaryAction: () -> Unit,
    onOpenAnalysis: () -> Unit,
) {
    // A single timestamp is shared by workoutAnalysisCardState and analysisActionError, so both
    // judge the same moment. It is only refreshed when this card recomposes, not on a timer.
    val now = System.currentTimeMillis()
    val presentation = workoutAnalysisCardState(report, analysisRequest, now)
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            localizedStringResource(R.string.report_pro_analysis),
            style = reportSectionTitleStyle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Only the switch between loading and not loading is animated. Changes between other
        // request states, such as an error turning into success, recompose the content without a
        // transition.
        AnimatedContent(
            targetState = analysisRequest is ManualAiRequestState.Loading,
            label = "proAnalysis",
        ) { loading ->
            ProAnalysisCardContent(
                loading = loading,
                presentation = presentation,
                onRetry = onPrimaryAction,
                report = report,
                actionError = report.analysisActionError(now),
                isPro = isPro,
                requestState = analysisRequest,
                onOpenPro = onOpenAnalysis,
            )
        }
    }
}

/** The saved AI analysis of a report; the local one stands in when no AI result is stored. */
@Composable
internal fun ProAnalysisContent(report: WorkoutReport) {
    // The order of preference is the Pro result, then the local result, then the raw analysis
    // text. If all are absent and the text is blank, an empty Text is drawn.
    val result = report.proAnalysis ?: report.localAnalysis
    if (result == null) {
        Text(report.aiAnalysis, style = reportBodyStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
    } else {
        AnalysisResultContent(result)
    }
}

/** Sections of an analysis result; empty sections are left out. */
@Composable
private fun AnalysisResultContent(result: AiWorkoutAnalysisResult) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Single-value fields are wrapped in a list so they go through the same blank filter as
        // the list fields.
        AnalysisSection(R.string.report_ai_summary, listOf(result.summary))
        AnalysisSection(R.string.report_ai_load, listOf(result.loadAssessment))
        AnalysisSection(R.string.report_ai_risks, result.riskFlags)
        AnalysisSection(R.string.report_ai_technique, result.techniqueFocus)
        // Each adjustment becomes "name: reason", and exercise is used when exerciseName is blank.
        // For example, an empty exerciseName with exercise "Squat" and reason "lower weight" gives
        // "Squat: lower weight". If only the reason is present there is no colon, and if both
        // parts are blank the empty string is later dropped.
        AnalysisSection(
            R.string.report_ai_adjustments,
            result.nextSessionAdjustments.map { adjustment ->
                listOf(adjustment.exerciseName.ifBlank { adjustment.exercise }, adjustment.reason)
                    .filter { it.isNotBlank() }
                    .joinToString(": ")
            },
        )
        // Focus lines come first, followed by plan lines, under a single heading.
        AnalysisSection(R.string.report_ai_next_workout, result.nextWorkoutFocus + result.nextWorkoutPlan)
        AnalysisSection(R.string.report_ai_recovery, result.recoveryAdvice)
        AnalysisSection(R.string.report_ai_measurements, result.measurementRecommendations)
    }
}

@Composable
private fun AnalysisSection(@StringRes titleRes: Int, lines: List<String>) {
    // Blank entries are removed before the emptiness check, so a section whose lines are all blank
    // loses its heading as well.
    val visible = lines.filter { it.isNotBlank() }
    if (visible.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(localizedStringResource(titleRes), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurface)
        visible.forEach { line ->
            Text(line, style = reportBodyStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Message shown for a failed or refused AI request. */
@StringRes
internal fun aiRequestErrorResource(code: AiGatewayErrorCode): Int = when (code) {
    // The when is used as an expression over an enum without else, so it must stay exhaustive: a
    // new error code will not compile until it is mapped. Missing workout data reuses the same
    // "report unavailable" text that the report screen shows.
    AiGatewayErrorCode.AUTH_REQUIRED -> R.string.report_ai_error_auth
    AiGatewayErrorCode.PRO_REQUIRED -> R.string.report_ai_error_pro
    AiGatewayErrorCode.VALIDATION_ERROR -> R.string.report_ai_error_validation
    AiGatewayErrorCode.RATE_LIMITED -> R.string.report_ai_error_rate_limit
    AiGatewayErrorCode.SERVICE_UNAVAILABLE -> R.string.report_ai_error_service
    AiGatewayErrorCode.TIMEOUT -> R.string.report_ai_error_timeout
    AiGatewayErrorCode.NETWORK_UNAVAILABLE -> R.string.report_ai_error_network
    AiGatewayErrorCode.MISSING_WORKOUT_DATA -> R.string.adapt_report_unavailable
    AiGatewayErrorCode.WORKOUT_ANALYSIS_PENDING -> R.string.workout_analysis_pending
    AiGatewayErrorCode.WORKOUT_ANALYSIS_CONFIRMED -> R.string.workout_analysis_remote_confirmed
    AiGatewayErrorCode.WORKOUT_ANALYSIS_WINDOW_EXPIRED -> R.string.workout_analysis_window_expired
    // All of these identity and timestamp validation codes share one message.
    AiGatewayErrorCode.WORKOUT_TIME_MISMATCH,
    AiGatewayErrorCode.INVALID_WORKOUT_ID,
    AiGatewayErrorCode.INVALID_COMPLETED_AT,
    AiGatewayErrorCode.COMPLETED_AT_TIMEZONE_REQUIRED,
    AiGatewayErrorCode.COMPLETED_AT_IN_FUTURE,
    AiGatewayErrorCode.INVALID_REQUEST_ID -> R.string.workout_analysis_identity_error
    // A missing analysis and an unfinished one both show the same confirmation message.
    AiGatewayErrorCode.ANALYSIS_NOT_FOUND,
    AiGatewayErrorCode.ANALYSIS_NOT_COMPLETED -> R.string.workout_analysis_confirmation_error
    AiGatewayErrorCode.ANALYSIS_SAVE_FAILED -> R.string.workout_analysis_save_error
}
