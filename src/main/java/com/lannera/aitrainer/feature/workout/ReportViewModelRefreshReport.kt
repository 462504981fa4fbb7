package com.lannera.aitrainer.feature.workout

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun ReportViewModel.refreshReportBody(sessionId: String?) {
    sessionId
        ?: return
    // Marked as loading until showReport rebuilds the state; the adapt entry stays hidden
    // meanwhile.
    _state.update { current ->
        current.copy(
            reportLoading = true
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
                reportUnavailable = true
            )
        }
        return
    }
    showReport(loaded)
}
