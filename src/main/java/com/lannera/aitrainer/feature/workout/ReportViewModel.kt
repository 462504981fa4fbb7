/*
 * Drives the post-workout report screen: the open session id lives in SavedStateHandle, and a
 * collector on that key reloads the report whenever it changes, while a second collector merges
 * the subscription status into the same ReportUiState flow. showReport is the single path that
 * turns a stored WorkoutReport into UI state. On the way it dry-runs any pending plan adaptation
 * against the current plan and starts a timer that re-evaluates the adapt window. The plan actions
 * (AI adaptation, applying and rejecting adjustments) each claim the session through
 * reportHolder.tryStartAdaptation, so at most one of them runs per session, and each releases the
 * claim in a finally block. They read the report from historyRepository, write the new adaptation
 * record back, and end by calling showReport with the stored result.
 */
package com.lannera.aitrainer.feature.workout

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer
import com.lannera.aitrainer.data.workout.AdaptPlanLifecycle
import com.lannera.aitrainer.data.workout.AdaptPlanWindow
import com.lannera.aitrainer.data.workout.AiPlanApplicationStatus
import com.lannera.aitrainer.data.workout.AiPlanChangeApplier
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis
import com.lannera.aitrainer.data.workout.WorkoutAiRequestPolicy
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.data.workout.hasSavedAiAnalysis
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.HealthRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.presentation.ReportHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

@HiltViewModel
class ReportViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val reportHolder: ReportHolder,
    private val subscriptionRepository: SubscriptionRepository,
    internal val workoutAnalysisService: WorkoutAnalysisService,
    internal val aiGateway: AiGateway,
    internal val profileRepository: ProfileRepository,
    internal val goalsRepository: GoalsRepository,
    internal val healthRepository: HealthRepository,
    internal val planRepository: PlanRepository,
    internal val historyRepository: HistoryRepository,
    private val exerciseLocalizer: AiExerciseLocalizer,
    internal val prefs: UserPreferences,
    internal val savedStateHandle: SavedStateHandle,
    private val startAdaptCoordinator: WorkoutStartAdaptCoordinator,
    internal val guardedAnalysis: GuardedWorkoutAnalysis,
) : ViewModel() {

    /**
     * Seeded from the in-memory cache in reportHolder, which can hold another session's report
     * until the session-id collector below filters it out.
     */
    internal val _state = MutableStateFlow(ReportUiState(report = reportHolder.lastReport))
    internal val state: StateFlow<ReportUiState> = _state.asStateFlow()
    /**
     * Timer that recomputes adaptWindow once the window elapses. showReport cancels and replaces
     * it, so only the timer for the latest shown report is live.
     */
    private var windowJob: Job? = null

    init {
        viewModelScope.launch {
            // getStateFlow emits the current value first and then every change, so this branch
            // also runs when the id is restored from saved state after recreation.
            savedStateHandle.getStateFlow<String?>(REPORT_SESSION_ID, null)
                .collect { sessionId ->
                    if (sessionId == null) {
                        // A cleared id drops both the cached report and the screen state, keeping
                        // only the subscription status.
                        reportHolder.lastReport = null
                        _state.value = ReportUiState(report = null, subscription = _state.value.subscription)
                    } else {
                        // The cached report is kept only if it belongs to this session. For
                        // example, with "a" cached and id "b" opened, the report shows null until
                        // refreshReport loads it. The adaptation request shows Loading if
                        // reportHolder still marks an adaptation in flight for this session.
                        _state.value = _state.value.copy(
                            report = reportHolder.lastReport?.takeIf { it.sessionId == sessionId },
                            analysisRequest = ManualAiRequestState.Idle,
                            adaptationRequest = if (reportHolder.isAdapting(sessionId)) {
                                ManualAiRequestState.Loading
                            } else {
                                ManualAiRequestState.Idle
                            },
                        )
                        refreshReport(sessionId)
                    }
                }
        }
        // Collected separately and merged with update, so each report change keeps the latest
        // subscription value.
        viewModelScope.launch {
            subscriptionRepository.observeStatus().collect { subscription ->
                _state.update { it.copy(subscription = subscription) }
            }
        }
    }

    fun setReport(report: WorkoutReport) {
        openReport(report.sessionId)
    }

    fun openReport(sessionId: String) {
        // A StateFlow does not re-emit a value equal to its current one, so reopening the same id
        // would not wake the collector; the refresh has to be triggered explicitly here.
        if (savedStateHandle.get<String>(REPORT_SESSION_ID) == sessionId) {
            refreshReport(sessionId)
        } else {
            savedStateHandle[REPORT_SESSION_ID] = sessionId
        }
        viewModelScope.launch {
            // Runs alongside the refresh, so its result may arrive before or after the refreshed
            // report.
            val confirmed = guardedAnalysis.retrySavedConfirmation(sessionId)
            confirmed.report?.let { report ->
                if (savedStateHandle.get<String>(REPORT_SESSION_ID) != sessionId) return@let
                _state.update { state ->
                    if (state.report?.sessionId == sessionId && state.report.hasSavedAiAnalysis()) {
                        state.copy(
                            report = state.report.copy(analysisOperation = report.analysisOperation),
                        )
                    } else {
                        state
                    }
                }
            }
        }
    }

    /**
     * The default id is read from saved state at call time, and a null id is passed straight
     * through.
     */
    fun refreshReport(sessionId: String? = savedStateHandle[REPORT_SESSION_ID]) = viewModelScope.launch {
        refreshReportBody(sessionId)
    }

    internal suspend fun showReport(report: WorkoutReport, proAnalysisError: AiGatewayErrorCode? = null) {
        // Only a PENDING adaptation is dry-run. Accepted or declined adaptations are shown as
        // stored, without a preview.
        val rawPendingAdaptation = report.planAdaptation?.takeIf { it.decision == AiPlanDecision.PENDING }
        val preview = rawPendingAdaptation?.let { adaptation -> validatePlanPreview(report, adaptation) }
        val planAdaptation = rawPendingAdaptation
        val planWindow = AdaptPlanLifecycle.window(report, System.currentTimeMillis())
        val adapting = reportHolder.isAdapting(report.sessionId)
        // The cache is written before the state, so a later session-id emission for this session
        // finds the report in reportHolder.
        reportHolder.lastReport = report
        _state.update { state ->
            ReportUiState(
                report = report,
                subscription = state.subscription,
                analysisRequest = when {
                    // The manual analysis request survives only when the same session is shown
                    // again; a different session starts from Idle.
                    state.report?.sessionId == report.sessionId -> state.analysisRequest
                    else -> ManualAiRequestState.Idle
                },
                adaptationRequest = when {
                    // The first matching branch wins: an error passed in, then an existing
                    // adaptation (Success even while adapting), then an in-flight adaptation
                    // (Loading), then a previous error for the same session, else Idle.
                    proAnalysisError != null -> ManualAiRequestState.Error(proAnalysisError)
                    report.planAdaptation != null -> ManualAiRequestState.Success
                    adapting -> ManualAiRequestState.Loading
                    state.report?.sessionId == report.sessionId &&
                        state.adaptationRequest is ManualAiRequestState.Error -> state.adaptationRequest
                    else -> ManualAiRequestState.Idle
                },
                planChanges = planAdaptation?.proposedChanges?.map { change ->
                    preview?.unapplied
                        ?.firstOrNull { it.copy(applicationStatus = change.applicationStatus) == change }
                        ?: change
                }.orEmpty(),
                planPreviewExplanation = planAdaptation?.planSummary.orEmpty(),
                planNoChanges = planAdaptation != null &&
                    planAdaptation.proposedChanges.isEmpty(),
                planPreviewError = proAnalysisError?.key.orEmpty(),
                planTargetWorkoutId = report.planAdaptation?.targetWorkoutId,
                planApplyStatus = report.planAdaptation?.applicationResult.orEmpty(),
                adjustmentsApplied = report.planAdaptation?.decision == AiPlanDecision.ACCEPTED,
                validatedPlanChangeCount = preview?.actualAppliedMutationCount ?: 0,
                planPreviewRejected = planAdaptation?.proposedChanges?.isNotEmpty() == true &&
                    preview?.atomicSuccess != true,
                adaptWindow = planWindow,
            )
        }
        // Any earlier report's timer is cancelled, whatever the new window state.
        windowJob?.cancel()
        if (planWindow == AdaptPlanWindow.OPEN) {
            val now = System.currentTimeMillis()
            val finishedAt = report.sessionSnapshot!!.finishedAtMillis!!
            // The adapt window stays open for six hours after the workout finished.
            val remaining = AdaptPlanLifecycle.ADAPT_PLAN_WINDOW - (now - finishedAt)
            windowJob = viewModelScope.launch {
                delay(remaining)
                // Recomputes the window from the clock instead of forcing a value, so
                // AdaptPlanLifecycle alone decides the new state.
                _state.update { it.copy(adaptWindow = AdaptPlanLifecycle.window(report, System.currentTimeMillis())) }
            }
        }
    }

    /**
     * Dry-runs the proposed changes against the current plan without persisting anything. Returns
     * null when the target workout is missing or matched more than once (singleOrNull), when it is
     * not the session's plan workout, or when any non-cancellation exception occurs.
     */
    internal suspend fun validatePlanPreview(
        report: WorkoutReport,
        planAdaptation: AiPlanAdaptationRecord,
    ): AiPlanChangeApplier.Result? = withContext(Dispatchers.Default) {
        try {
            val target = planRepository.observeCurrentPlan().first()?.workouts
                ?.singleOrNull { it.id == planAdaptation.targetWorkoutId }
                ?: return@withContext null
            // The same target-must-match-session check that applyAdjustmentsWhenIdle applies
            // before writing.
            if (target.id != report.sessionSnapshot?.planId) return@withContext null
            AiPlanChangeApplier.apply(
                workout = target,
                changes = planAdaptation.proposedChanges,
                resolveSlug = exerciseLocalizer::slugFor,
                appliedChangeIds = planAdaptation.mutations
                    .map { it.changeId }
                    .filter { it.isNotBlank() }
                    .toSet(),
                painfulExercises = painfulExercises(report),
            )
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation is not turned into a null preview.
            throw error
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Collects identifiers of exercises with pain reported in feedback or in any set: the id, the
     * slug and the localized slug, which falls back to the slug. Duplicates collapse in the set.
     */
    private fun painfulExercises(report: WorkoutReport): Set<String> {
        return report.sessionSnapshot?.exercises
            .orEmpty()
            .filter { it.feedback?.pain == true || it.sets.any(WorkoutSetLog::pain) }
            .flatMap { exercise ->
                listOf(
                    exercise.exercise.id,
                    exercise.exercise.slug,
                    exerciseLocalizer.slugFor(exercise.exercise.slug) ?: exercise.exercise.slug,
                )
            }
            .toSet()
    }

    fun onOpenProAnalysis() {
        // Non-Pro users only see the gate; no request starts.
        if (_state.value.subscription.isPro) retryProAnalysis() else _state.update { it.copy(showProGate = true) }
    }

    fun dismissProGate() = _state.update { it.copy(showProGate = false) }

    fun retryProAnalysis() = viewModelScope.launch {
        // WorkoutAiRequestPolicy decides, from the retrying flag, whether another manual request
        // may start now.
        if (!WorkoutAiRequestPolicy.canStartManualRequest(_state.value.isRetrying)) return@launch
        // The subscription is checked again inside the coroutine, and if it is not Pro the gate
        // ends up shown.
        if (!_state.value.subscription.isPro) {
            dismissProGate()
            _state.update { it.copy(showProGate = true) }
            return@launch
        }
        _state.update { it.copy(analysisRequest = ManualAiRequestState.Loading) }
        withContext(Dispatchers.Default) {
            // Without consent for remote AI the request ends as AUTH_REQUIRED and no analysis
            // runs.
            if (!prefs.consent.first().canUseRemoteAi) {
                _state.update {
                    it.copy(analysisRequest = ManualAiRequestState.Error(AiGatewayErrorCode.AUTH_REQUIRED))
                }
                return@withContext
            }
            // Loads the stored report, runs the guarded Pro analysis and saves and confirms it.
            retryProAnalysisBody()
        }
    }

    /**
     * Shares the per-session claim in reportHolder with rejectAdjustments and adaptPlanWithAi. The
     * finally block releases it and clears adaptationSaving on every exit, including exceptions.
     */
    fun applyAdjustments() = viewModelScope.launch {
        val sessionId = savedStateHandle.get<String>(REPORT_SESSION_ID) ?: return@launch
        if (!reportHolder.tryStartAdaptation(sessionId)) return@launch
        _state.update { it.copy(adaptationSaving = true, adaptationBlockedByActive = false) }
        try {
            val accepted = startAdaptCoordinator.acceptAdaptPlan {
                applyAdjustmentsWhenIdle(sessionId)
            }
            // A false result from the coordinator is shown as adaptationBlockedByActive.
            if (!accepted) {
                _state.update {
                    it.copy(
                        adaptationBlockedByActive = true,
                    )
                }
            }
        } finally {
            reportHolder.finishAdaptation(sessionId)
            _state.update { it.copy(adaptationSaving = false) }
        }
    }

    /**
     * Works from the stored report, not the screen state, so a decision already made elsewhere is
     * just shown. Missing detail, report or adaptation ends silently.
     */
    internal suspend fun applyAdjustmentsWhenIdle(sessionId: String) {
        val detail = historyRepository.getDetail(sessionId) ?: return
        val persisted = detail.report ?: return
        val adaptation = persisted.planAdaptation ?: return
        if (adaptation.decision != AiPlanDecision.PENDING) {
            showReport(persisted)
            return
        }
        // A local snapshot for this run; it is never published to _state.
        val state = _state.value.copy(
            report = persisted,
            planChanges = adaptation.proposedChanges,
            planTargetWorkoutId = adaptation.targetWorkoutId,
        )
        val activePlan = planRepository.observeCurrentPlan().first()
        if (activePlan == null) {
            // No current plan, an absent or ambiguous target, or a target that is not the
            // completed session's plan workout each end as a manual adaptation tagged
            // TARGET_WORKOUT_NOT_FOUND.
            saveManualAdaptation(persisted, state, "TARGET_WORKOUT_NOT_FOUND")
            return
        }
        val target = state.planTargetWorkoutId?.let { targetId ->
            activePlan
                .workouts
                .singleOrNull { it.id == targetId }
        }
        if (target == null) {
            saveManualAdaptation(persisted, state, "TARGET_WORKOUT_NOT_FOUND")
            return
        }
        val completedSession = resolveCompletedSession(persisted)
        if (target.id != completedSession?.planId) {
            saveManualAdaptation(persisted, state, "TARGET_WORKOUT_NOT_FOUND")
            return
        }
        // This count feeds only the diagnostics line below.
        val applicable = state.planChanges.count {
            it.targetType.equals("exercise", ignoreCase = true) &&
                it.automaticallyApplicable == true &&
                it.validationError.isNullOrBlank() &&
                !it.action.equals("keep", ignoreCase = true)
        }
        // The real application, done in memory on the target workout; nothing is written until the
        // atomic check below.
        val result = AiPlanChangeApplier.apply(
            workout = target,
            changes = state.planChanges,
            resolveSlug = exerciseLocalizer::slugFor,
            appliedChangeIds = adaptation.mutations
                .map { it.changeId }
                .filter { it.isNotBlank() }
                .toSet(),
            painfulExercises = painfulExercises(persisted),
        )
        AiDiagnostics.event(
            "adapt changes=${state.planChanges.size} " +
                "applicable=$applicable validated=${result.applied.size} " +
                "noOps=${result.skipped.count { it.applicationStatus == "NO_OP" }} " +
                "actualAppliedMutationCount=${result.actualAppliedMutationCount} " +
                "failed=${result.failed.size}",
        )
        result.failed.forEach { failed ->
            AiDiagnostics.event(
                "adapt failure changeId=${failed.changeId.orEmpty()} " +
                    "exerciseSlug=${failed.exerciseSlug} field=${failed.field.orEmpty()} " +
                    "reason=${failed.applicationStatus}",
            )
        }
        // The plan is written only when the applier succeeded atomically and produced at least one
        // mutation; otherwise nothing is persisted.
        val persistedMutations = if (result.atomicSuccess && result.actualAppliedMutationCount > 0) {
            val originalExercises = target.exercises
            planRepository.updateWorkoutExercisesForAdaptation(
                target.id,
                result.workout.exercises,
            )
            // Reads the workout back so that persistedMutations can confirm which mutations
            // actually reached storage.
            val persistedWorkout = planRepository.observeCurrentPlan().first()
                ?.workouts
                ?.singleOrNull { it.id == target.id }
            val persisted = AiPlanChangeApplier.persistedMutations(
                result,
                persistedWorkout,
                exerciseLocalizer::slugFor,
            )
            // Example: 3 mutations with 2 found in storage restores the original exercises and
            // persists none, so all 3 applied changes become PERSISTENCE_FAILED below.
            if (persisted.size != result.mutations.size) {
                // Roll the workout back when not every mutation was persisted.
                planRepository.updateWorkoutExercisesForAdaptation(target.id, originalExercises)
                emptyList()
            } else {
                persisted
            }
        } else {
            emptyList()
        }
        val persistedIds = persistedMutations.map { it.changeId }.toSet()
        // Only changes whose mutation was confirmed in storage count as applied.
        val applied = result.applied.filter { it.changeId in persistedIds }
        val failedAfterPersistence = result.applied
            .filterNot { it.changeId in persistedIds }
            .map { it.copy(applicationStatus = "PERSISTENCE_FAILED") }
        val failed = result.failed + failedAfterPersistence
        // Failed changes, including persistence failures, are stored together with skipped ones as
        // unapplied.
        val skipped = failed + result.skipped
        val status = AiPlanApplicationStatus.resolve(persistedMutations.size, failed.size)
        AiDiagnostics.event(
            "adapt applied=${persistedMutations.size} failed=${failed.size} persisted=${status == "SUCCESS"}",
        )
        // Earlier mutations come first and distinctBy keeps the first occurrence. Entries with a
        // blank changeId are keyed by workout, slug, field and values instead.
        val mutations = (persisted.planAdaptation?.mutations.orEmpty() + persistedMutations)
            .distinctBy {
                it.changeId.ifBlank {
                    "${it.targetWorkoutId}|${it.exerciseSlug}|${it.field}|${it.before}|${it.after}"
                }
            }
        // Stays PENDING when nothing was persisted, so the proposal can still be accepted or
        // declined.
        val decision = if (persistedMutations.isNotEmpty()) {
            AiPlanDecision.ACCEPTED
        } else {
            AiPlanDecision.PENDING
        }
        val updated = historyRepository.updatePlanAdaptation(
            sessionId = sessionId,
            adaptation = persisted.planAdaptation?.copy(
                appliedChanges = applied,
                unappliedChanges = skipped,
                targetWorkoutId = target.id,
                applicationResult = status,
                mutations = mutations,
                actualAppliedMutationCount = mutations.size,
                decision = decision,
            ) ?: AiPlanAdaptationRecord(
                proposedChanges = state.planChanges,
                appliedChanges = applied,
                unappliedChanges = skipped,
                targetWorkoutId = target.id,
                applicationResult = status,
                mutations = persistedMutations,
                actualAppliedMutationCount = persistedMutations.size,
                decision = decision,
            ),
        ) ?: return
        // A null from updatePlanAdaptation has already returned above, leaving the screen as it
        // was.
        showReport(updated)
    }

    /**
     * Records that the proposal must be applied by hand. Every proposed change is marked with
     * errorKey, the result is MANUAL and the count keeps the existing mutations. The decision is
     * left as it was, building a minimal record if none exists.
     */
    private suspend fun saveManualAdaptation(
        persisted: WorkoutReport,
        state: ReportUiState,
        errorKey: String,
    ) {
        val updated = historyRepository.updatePlanAdaptation(
            sessionId = persisted.sessionId,
            adaptation = (persisted.planAdaptation ?: AiPlanAdaptationRecord(
                proposedChanges = state.planChanges,
                targetWorkoutId = state.planTargetWorkoutId,
            )).copy(
                appliedChanges = emptyList(),
                unappliedChanges = state.planChanges.map {
                    it.copy(applicationStatus = errorKey)
                },
                applicationResult = "MANUAL",
                actualAppliedMutationCount = persisted.planAdaptation?.mutations.orEmpty().size,
            ),
        ) ?: return
        showReport(updated)
    }

    /**
     * Declines only a PENDING adaptation, under the same per-session claim and finally cleanup as
     * applyAdjustments.
     */
    fun rejectAdjustments() = viewModelScope.launch {
        val sessionId = savedStateHandle.get<String>(REPORT_SESSION_ID) ?: return@launch
        if (!reportHolder.tryStartAdaptation(sessionId)) return@launch
        _state.update { it.copy(adaptationSaving = true) }
        try {
            val persisted = historyRepository.getDetail(sessionId)?.report ?: return@launch
            val adaptation = persisted.planAdaptation ?: return@launch
            if (adaptation.decision != AiPlanDecision.PENDING) {
                showReport(persisted)
                return@launch
            }
            val updated = historyRepository.updatePlanAdaptation(
                sessionId = sessionId,
                adaptation = adaptation.copy(
                    decision = AiPlanDecision.DECLINED,
                ),
            ) ?: return@launch
            showReport(updated)
        } finally {
            reportHolder.finishAdaptation(sessionId)
            _state.update { it.copy(adaptationSaving = false) }
        }
    }

    fun adaptPlanWithAi() = viewModelScope.launch {
        val sessionId = savedStateHandle.get<String>(REPORT_SESSION_ID) ?: return@launch
        // Skipped when the state already shows an adaptation in progress or another plan action
        // holds this session.
        if (_state.value.isAdaptingPlan || !reportHolder.tryStartAdaptation(sessionId)) return@launch
        _state.update {
            it.copy(
                adaptationRequest = ManualAiRequestState.Loading,
            )
        }
        try {
            // Asks the AI for a plan adaptation and stores it with the report. Any failure other
            // than cancellation becomes SERVICE_UNAVAILABLE.
            withContext(Dispatchers.Default) {
                adaptPlanWithAi(sessionId)
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancellation propagates instead of showing a service error.
            throw error
        } catch (_: Exception) {
            _state.update {
                it.copy(
                    adaptationRequest = ManualAiRequestState.Error(AiGatewayErrorCode.SERVICE_UNAVAILABLE),
                )
            }
        } finally {
            reportHolder.finishAdaptation(sessionId)
            // If no step replaced the Loading state, it is reset to Idle and the report is
            // reloaded to show whatever was stored.
            if (_state.value.isAdaptingPlan) {
                _state.update { it.copy(adaptationRequest = ManualAiRequestState.Idle) }
                refreshReport(sessionId)
            }
        }
    }

    /**
     * Prefers the report's own snapshot, then the session from history, then the stored report's
     * snapshot.
     */
    private suspend fun resolveCompletedSession(report: WorkoutReport): WorkoutSession? {
        report.sessionSnapshot?.let { return it }
        val detail = historyRepository.getDetail(report.sessionId) ?: return null
        return detail.session ?: detail.report?.sessionSnapshot
    }

    companion object {
        /**
         * SavedStateHandle key holding the id of the open report's session.
         */
        const val REPORT_SESSION_ID = "report_session_id"
    }

}
