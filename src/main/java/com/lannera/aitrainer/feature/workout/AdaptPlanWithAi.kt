/*
 * Requests an AI rebuild of the training plan from one workout report and stores the result on
 * that report. The report must exist, have no adaptation yet and have an open adaptation window,
 * and the user must be Pro. It then gathers language, profile, goals and the current plan, checks
 * the report again, and calls the gateway. Failures reach the UI as error codes through
 * showReport, while success saves the adaptation and shows the updated report.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.ai.AiPayloadMapper
import com.lannera.aitrainer.data.workout.AdaptPlanLifecycle
import com.lannera.aitrainer.data.workout.AdaptPlanWindow
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.model.AppLanguage
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun ReportViewModel.adaptPlanWithAi(id: String) {
    val existing = historyRepository.getDetail(id)?.report ?: run {
        _state.update { it.copy(adaptationRequest = ManualAiRequestState.Idle, reportUnavailable = true) }
        return
    }
    if (existing.planAdaptation != null || AdaptPlanLifecycle.window(existing, System.currentTimeMillis()) != AdaptPlanWindow.OPEN) {
        showReport(existing)
        return
    }
    if (!_state.value.subscription.isPro) {
        _state.update { it.copy(adaptationRequest = ManualAiRequestState.Idle, showProGate = true) }
        return
    }
    // SYSTEM falls back to the language code of the device's default locale.
    val language = when (prefs.language.first()) {
        AppLanguage.RU -> "ru"
        AppLanguage.EN -> "en"
        AppLanguage.SYSTEM -> Locale.getDefault().language
    }
    val profile = profileRepository.observeProfile().first()
    val goalsList = goalsRepository.observeGoals().first()
    val plan = planRepository.observeCurrentPlan().first()
    // The report is read and checked again after the suspending reads above, so an adaptation
    // stored or a window closed while they ran is still caught.
    val report = historyRepository.getDetail(id)?.report ?: run {
        _state.update { it.copy(adaptationRequest = ManualAiRequestState.Idle, reportUnavailable = true) }
        return
    }
    if (report.planAdaptation != null || AdaptPlanLifecycle.window(report, System.currentTimeMillis()) != AdaptPlanWindow.OPEN) {
        showReport(report)
        return
    }
    // Throws IllegalStateException when the report has no session snapshot.
    val snapshot = checkNotNull(report.sessionSnapshot)
    // Only an unambiguous match counts; duplicate ids yield no workout.
    val workout = plan?.workouts?.singleOrNull { it.id == snapshot.planId }
    if (workout == null) {
        showReport(report, AiGatewayErrorCode.MISSING_WORKOUT_DATA)
        return
    }
    val payload = AiPayloadMapper.toPlanRebuildPayload(profile, goalsList, plan, snapshot, SubscriptionStatus.PRO, language)
    // The window is checked once more just before the network call, since time has passed since
    // the last check.
    if (AdaptPlanLifecycle.window(report, System.currentTimeMillis()) != AdaptPlanWindow.OPEN) {
        showReport(report)
        return
    }
    // Any failure that is not an AiGatewayException is reported as SERVICE_UNAVAILABLE.
    val generated = aiGateway.rebuildPlan(payload).getOrElse { error ->
        val code = (error as? AiGatewayException)?.errorCode ?: AiGatewayErrorCode.SERVICE_UNAVAILABLE
        showReport(report, code)
        return
    }
    val candidate = AiPlanAdaptationRecord(
        generated.planSummary,
        generated.readinessAssessment,
        generated.changes,
        targetWorkoutId = workout.id,
        analyzedAtMillis = generated.analyzedAtMillis,
    )
    val preview = validatePlanPreview(report, candidate)
    // When validatePlanPreview returns null, every generated change is kept as unapplied with
    // status TARGET_WORKOUT_NOT_FOUND.
    val unapplied = preview?.unapplied ?: generated.changes.map {
        it.copy(applicationStatus = "TARGET_WORKOUT_NOT_FOUND")
    }
    val accepted = candidate.copy(unappliedChanges = unapplied)
    // A null result from the repository ends the call without updating the shown report.
    val updated = historyRepository.updatePlanAdaptation(id, accepted) ?: return
    showReport(updated)
}
