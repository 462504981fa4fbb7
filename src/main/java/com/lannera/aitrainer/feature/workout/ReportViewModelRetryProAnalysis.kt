/*
 * Retries the pro AI analysis for the report on screen, working from the copy reloaded from
 * history. Progress is reported through analysisRequest in the UI state: missing workout data, an
 * already saved analysis, the retry's error code, or Success. The retry runs inside
 * guardedAnalysis.run, gathering language, an optional health summary, profile and goals before
 * calling the analysis service. Any new report is written to both reportHolder.lastReport and the
 * state.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.mock.MockData
import com.lannera.aitrainer.data.workout.hasSavedAiAnalysis
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiHealthSummary
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.UserProfile
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun ReportViewModel.retryProAnalysisBody() {
    try {
        // The live state's report wins, and reportHolder.lastReport is used only when the state
        // has none.
        val currentReport = _state.value.report ?: reportHolder.lastReport
        val persistedReport = currentReport
            ?.let { historyRepository.getDetail(it.sessionId)?.report }
        if (persistedReport == null) {
            _state.update {
                it.copy(analysisRequest = ManualAiRequestState.Error(AiGatewayErrorCode.MISSING_WORKOUT_DATA))
            }
            return
        }
        // An already saved and confirmed analysis is shown as is.
        if (persistedReport.hasSavedAiAnalysis() && persistedReport.analysisOperation?.confirmed != false) {
            reportHolder.lastReport = persistedReport
            _state.update {
                it.copy(
                    report = persistedReport,
                    analysisRequest = ManualAiRequestState.Success
                )
            }
            return
        }
        val analysisResult = guardedAnalysis.run(persistedReport.sessionId) { session ->
            val language = when (prefs.language.first()) {
                AppLanguage.RU -> "ru"
                AppLanguage.EN -> "en"
                // SYSTEM uses the device locale's language code, for example "de" on a German
                // locale.
                AppLanguage.SYSTEM -> Locale.getDefault().language
            }
            val health = healthRepository.observeHealth().first()
            // Health data is passed only when the source reports connected; otherwise the summary
            // is null.
            val summary = health.takeIf { it.connected }?.let {
                AiHealthSummary(
                    MockData.readiness().score,
                    it.sleepHours,
                    it.restingHr
                )
            }
            workoutAnalysisService.retryProAnalysis(
                session,
                profileRepository.observeProfile().first() ?: UserProfile(),
                goalsRepository.observeGoals().first(),
                language,
                summary
            )
        }
        analysisResult.report?.let { analysisReport ->
            reportHolder.lastReport = analysisReport
            _state.update { it.copy(report = analysisReport) }
        }
        // An error code takes precedence, so a result carrying a new report can still end in
        // Error.
        analysisResult.error?.let { code ->
            _state.update {
                it.copy(analysisRequest = ManualAiRequestState.Error(code))
            }
        } ?: _state.update { it.copy(analysisRequest = ManualAiRequestState.Success) }
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        _state.update {
            it.copy(
                analysisRequest = ManualAiRequestState.Error(
                    AiGatewayErrorCode.ANALYSIS_SAVE_FAILED
                )
            )
        }
    }
}
