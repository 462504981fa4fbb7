package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.domain.ai.AiPlanDecision
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun ReportViewModel.refreshReportBody(sessionId: String?) {
    sessionId
        ?: return
    // Before loading, mark analysis ready, reset retries, and keep pending only while the shown
    // report's decision is PENDING.
    _state.update { current ->
        val decision = current.report?.planAdaptation?.decision
        current.copy(
            isDecisionPending = decision == AiPlanDecision.PENDING,
            isAnalysisReady = true,
            retryCount = 0
        )
    }
    val loaded = try {
        historyRepository.getDetail(sessionId)?.report
    } catch (error: CancellationException) {
        // Rethrow cancellation so it is not reported as a missing report.
        throw error
    } catch (_: Exception) {
        null
    }
    // Drop the result if another report has been opened meanwhile.
    val currentSessionId = savedStateHandle.get<String>("report_session_id")
    if (currentSessionId != sessionId) return
    if (loaded == null) {
        // A failed or empty load resets all state except subscription.
        _state.update {
            ReportUiState(
                subscription = it.subscription,
                isReportMissing = true
            )
        }
        return
    }
    showReport(loaded)
}
