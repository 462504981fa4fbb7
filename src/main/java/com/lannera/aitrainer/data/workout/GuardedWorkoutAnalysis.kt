/*
 * Runs at most one AI workout analysis per session at a time and records every phase of it in the
 * history repository. run loads the stored report and returns early when the analysis is already
 * saved, blocked, remotely confirmed or lacks data. Otherwise it binds an operation through
 * WorkoutAnalysisPolicy and stores it before calling the supplied analyze function, then records a
 * failure phase through fail or saves the result and hands it to confirmSaved. Every write goes
 * through persist, which rereads the stored report. retrySavedConfirmation takes the same
 * per-session lock and repeats only the gateway confirmation.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOperation
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOutcome
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisPhase
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.repository.HistoryRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex

@Singleton
class GuardedWorkoutAnalysis @Inject constructor(
    private val history: HistoryRepository,
    private val gateway: AiGateway,
) {
    /**
     * One Mutex per session id, created on first use and shared by run and retrySavedConfirmation;
     * entries are never removed from the map.
     */
    private val gates = ConcurrentHashMap<String, Mutex>()

    suspend fun run(
        sessionId: String,
        now: () -> Long = System::currentTimeMillis,
        analyze: suspend (WorkoutSession) -> WorkoutAnalysisOutcome,
    ): GuardedAnalysisResult {
        val gate = gates.getOrPut(sessionId) { Mutex() }
        // tryLock does not wait, so a second call for a session that is already being processed
        // returns WORKOUT_ANALYSIS_PENDING at once.
        if (!gate.tryLock()) {
            return GuardedAnalysisResult(null, AiGatewayErrorCode.WORKOUT_ANALYSIS_PENDING)
        }
        try {
            val detail = history.getDetail(sessionId)
                ?: return GuardedAnalysisResult(null, AiGatewayErrorCode.MISSING_WORKOUT_DATA)
            val report = detail.report
                ?: return GuardedAnalysisResult(null, AiGatewayErrorCode.MISSING_WORKOUT_DATA)
            // A report that already holds a saved analysis only goes on to confirmation and is
            // never analyzed again.
            if (report.hasSavedAiAnalysis(sessionId)) return confirmSaved(report)
            report.analysisActionError(now())?.let { error ->
                return GuardedAnalysisResult(report, error)
            }
            if (report.analysisOperation?.phase == WorkoutAnalysisPhase.REMOTE_CONFIRMED) {
                return GuardedAnalysisResult(report, AiGatewayErrorCode.WORKOUT_ANALYSIS_CONFIRMED)
            }
            // The live session is preferred over the snapshot kept in the report, and either one
            // must carry the requested id.
            val session = detail.session ?: report.sessionSnapshot
                ?: return GuardedAnalysisResult(report, AiGatewayErrorCode.MISSING_WORKOUT_DATA)
            if (session.id != sessionId) {
                return GuardedAnalysisResult(report, AiGatewayErrorCode.INVALID_WORKOUT_ID)
            }
            val operation = try {
                WorkoutAnalysisPolicy.bind(session, report.analysisOperation, now())
            } catch (e: AiGatewayException) {
                // When bind rejects the request and an operation already exists, that operation is
                // stored as FAILED with the error code; with no prior operation the report is
                // returned as loaded.
                val failedReport = report.analysisOperation?.let { operation ->
                    persist(report.copy(
                        analysisOperation = operation.copy(
                            phase = WorkoutAnalysisPhase.FAILED,
                            error = e.errorCode,
                        ),
                    ))
                } ?: report
                return GuardedAnalysisResult(failedReport, e.errorCode)
            }
            // The bound operation is stored before the window check and the analyze call, so an
            // interrupted call still leaves a record of the attempt.
            val pendingReport = persist(report.copy(analysisOperation = operation))
            WorkoutAnalysisPolicy.windowError(operation.completedAtMillis, now())?.let { error ->
                return fail(pendingReport, operation, error)
            }
            val outcome = analyze(session)
            val analysis = outcome.proResult
            // Any outcome other than an AI source with SUCCESS status and a non-null result is a
            // failure; a missing error code becomes SERVICE_UNAVAILABLE, and outcomeKnown lets
            // fail choose between FAILED and PENDING.
            if (
                outcome.source != AnalysisSource.AI ||
                outcome.proStatus != ProAnalysisStatus.SUCCESS ||
                analysis == null
            ) {
                return fail(
                    pendingReport,
                    operation,
                    outcome.errorCode ?: AiGatewayErrorCode.SERVICE_UNAVAILABLE,
                    outcomeKnown = outcome.outcomeKnown,
                )
            }
            if (analysis.summary.isBlank() || WorkoutAnalysisPolicy.uuid(analysis.requestId) == null) {
                return fail(pendingReport, operation, AiGatewayErrorCode.INVALID_REQUEST_ID)
            }
            // A blank next-workout plan keeps the earlier plan, and the SAVED operation takes the
            // result's requestId, which confirmSaved later matches against proAnalysis.requestId.
            val saved = persist(pendingReport.copy(
                aiAnalysis = analysis.summary,
                nextWorkoutPlan = analysis.nextWorkoutPlan.ifBlank { report.nextWorkoutPlan },
                proAnalysis = analysis,
                analysisSource = AnalysisSource.AI,
                proAnalysisStatus = ProAnalysisStatus.SUCCESS,
                analysisOperation = operation.copy(
                    phase = WorkoutAnalysisPhase.SAVED,
                    requestId = analysis.requestId,
                ),
            ))
            return confirmSaved(saved)
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates; any other
            // error, including a failed persist, returns the report as stored now with the gateway
            // code or ANALYSIS_SAVE_FAILED.
            if (e is CancellationException) throw e
            val latest = history.getDetail(sessionId)?.report
            return GuardedAnalysisResult(
                latest,
                when (e) {
                    is AiGatewayException -> e.errorCode
                    else -> AiGatewayErrorCode.ANALYSIS_SAVE_FAILED
                },
            )
        } finally {
            gate.unlock()
        }
    }

    /**
     * No path here sets an error code; the report is null when the lock is busy, the report is
     * missing or an exception occurs.
     */
    suspend fun retrySavedConfirmation(sessionId: String): GuardedAnalysisResult {
        val gate = gates.getOrPut(sessionId) { Mutex() }
        if (!gate.tryLock()) return GuardedAnalysisResult(null)
        try {
            val report = history.getDetail(sessionId)?.report ?: return GuardedAnalysisResult(null)
            if (report.hasSavedAiAnalysis(sessionId)) return confirmSaved(report)
            return GuardedAnalysisResult(report)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return GuardedAnalysisResult(null)
        } finally {
            gate.unlock()
        }
    }

    private suspend fun fail(
        report: WorkoutReport,
        operation: WorkoutAnalysisOperation,
        error: AiGatewayErrorCode,
        outcomeKnown: Boolean = false,
    ): GuardedAnalysisResult {
        // Network-type errors depend on outcomeKnown: a TIMEOUT with outcomeKnown false is stored
        // as PENDING, while the same TIMEOUT with outcomeKnown true is stored as FAILED.
        val phase = when (error) {
            AiGatewayErrorCode.WORKOUT_ANALYSIS_PENDING -> WorkoutAnalysisPhase.PENDING
            AiGatewayErrorCode.WORKOUT_ANALYSIS_CONFIRMED -> WorkoutAnalysisPhase.REMOTE_CONFIRMED
            AiGatewayErrorCode.TIMEOUT,
            AiGatewayErrorCode.SERVICE_UNAVAILABLE,
            AiGatewayErrorCode.NETWORK_UNAVAILABLE ->
                if (outcomeKnown) WorkoutAnalysisPhase.FAILED else WorkoutAnalysisPhase.PENDING
            else -> WorkoutAnalysisPhase.FAILED
        }
        val saved = persist(report.copy(
            analysisOperation = operation.copy(phase = phase, error = error),
        ))
        return GuardedAnalysisResult(saved, error)
    }

    /**
     * Writes the report and then reads it back; if the stored analysisOperation or proAnalysis
     * differs, ANALYSIS_SAVE_FAILED is thrown for the caller's catch to handle.
     */
    private suspend fun persist(report: WorkoutReport): WorkoutReport {
        history.updateEntry(report)
        val saved = history.getDetail(report.sessionId)?.report
        if (
            saved == null ||
            saved.analysisOperation != report.analysisOperation ||
            saved.proAnalysis != report.proAnalysis
        ) {
            throw AiGatewayException(AiGatewayErrorCode.ANALYSIS_SAVE_FAILED)
        }
        return saved
    }

    private suspend fun confirmSaved(report: WorkoutReport): GuardedAnalysisResult {
        val operation = report.analysisOperation ?: return GuardedAnalysisResult(report)
        // The report is returned unchanged when there is no operation or when it is already
        // confirmed.
        if (operation.confirmed) return GuardedAnalysisResult(report)
        try {
            if (
                WorkoutAnalysisPolicy.uuid(operation.workoutId) == null ||
                WorkoutAnalysisPolicy.uuid(operation.requestId) == null
            ) {
                return GuardedAnalysisResult(report)
            }
            val requestId = operation.requestId
            // The gateway is only called when both ids parse as UUIDs and the operation's
            // requestId equals the one in the saved analysis.
            if (requestId != report.proAnalysis?.requestId) return GuardedAnalysisResult(report)
            val outcome = gateway.confirmWorkoutAnalysis(
                operation.workoutId,
                requireNotNull(operation.requestId),
            )
            // A rejected confirmation is stored as an error on the operation with confirmed left
            // false, so a later retrySavedConfirmation can try again.
            outcome.exceptionOrNull()?.let { error ->
                if (error is CancellationException) throw error
                val failed = persist(report.copy(
                    analysisOperation = operation.copy(
                        error = (error as? AiGatewayException)?.errorCode
                            ?: AiGatewayErrorCode.SERVICE_UNAVAILABLE,
                    ),
                ))
                return GuardedAnalysisResult(failed)
            }
            // Success marks the operation confirmed and clears any earlier confirmation error.
            val confirmed = persist(report.copy(
                analysisOperation = operation.copy(confirmed = true, error = null),
            ))
            return GuardedAnalysisResult(confirmed)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A failed confirmation keeps the report as it was loaded.
        }
        return GuardedAnalysisResult(report)
    }
}
