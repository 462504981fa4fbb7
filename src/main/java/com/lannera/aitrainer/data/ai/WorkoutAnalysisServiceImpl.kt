/*
 * Turns a finished workout into an analysis outcome. The local rule-based analysis is always
 * computed first. Only Pro subscriptions also send the AI gateway a payload built from the
 * session, profile, goals, language and optional health summary. The gateway's Result is folded
 * into one outcome that always carries the local result. That outcome is tagged AI on success, or
 * FALLBACK with an error code on failure.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AiHealthSummary
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOutcome
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WorkoutAnalysisServiceImpl @Inject constructor(
    private val localAnalyzer: LocalRuleBasedAnalyzer,
    private val aiGateway: AiGateway,
) : WorkoutAnalysisService {
    override suspend fun analyzeAfterWorkout(
        session: WorkoutSession,
        profile: UserProfile,
        goals: List<MuscleGoal>,
        subscription: SubscriptionStatus,
        languageCode: String,
        healthSummary: AiHealthSummary?,
    ): WorkoutAnalysisOutcome {
        // Only a "ru" prefix selects Russian for the local analyzer, so "en-US" or "uk" give
        // false; the full language code still goes into the AI payload.
        val isRussian = languageCode.startsWith("ru")
        val local = localAnalyzer.analyzeWorkout(session, isRussian)
        // Non-Pro users never reach the gateway: there is no Pro result and the Pro status stays
        // IDLE.
        if (!subscription.isPro) {
            return WorkoutAnalysisOutcome(
                localResult = local,
                proResult = null,
                source = AnalysisSource.LOCAL,
                proStatus = ProAnalysisStatus.IDLE,
            )
        }

        val payload = AiPayloadMapper.toWorkoutPayload(
            session,
            profile,
            goals,
            subscription,
            languageCode,
            healthSummary,
        )
        AiDiagnostics.event("analyze use case invoking repository")
        // fold turns both branches into an outcome, so a gateway failure is not rethrown here and
        // the local result remains as the fallback.
        return aiGateway.analyzeWorkout(payload).fold(
            onSuccess = { ai ->
                WorkoutAnalysisOutcome(
                    localResult = local,
                    proResult = ai,
                    source = AnalysisSource.AI,
                    proStatus = ProAnalysisStatus.SUCCESS,
                )
            },
            onFailure = { error ->
                // Non-gateway failures are treated as the service being unavailable.
                val gatewayError = error as? AiGatewayException
                val code = gatewayError?.errorCode ?: AiGatewayErrorCode.SERVICE_UNAVAILABLE
                WorkoutAnalysisOutcome(
                    localResult = local,
                    proResult = null,
                    source = AnalysisSource.FALLBACK,
                    proStatus = if (code == AiGatewayErrorCode.VALIDATION_ERROR) {
                        // VALIDATION_ERROR gets its own status; every other code, including the
                        // SERVICE_UNAVAILABLE used for non-gateway errors, becomes UNAVAILABLE.
                        ProAnalysisStatus.VALIDATION_ERROR
                    } else {
                        ProAnalysisStatus.UNAVAILABLE
                    },
                    errorCode = code,
                    outcomeKnown = gatewayError?.outcomeKnown == true,
                )
            },
        )
    }

    /**
     * Reruns the whole path with PRO passed in, so the local analysis is recomputed as well and
     * the gateway is always called.
     */
    override suspend fun retryProAnalysis(
        session: WorkoutSession,
        profile: UserProfile,
        goals: List<MuscleGoal>,
        languageCode: String,
        healthSummary: AiHealthSummary?,
    ): WorkoutAnalysisOutcome = analyzeAfterWorkout(
        session,
        profile,
        goals,
        SubscriptionStatus.PRO,
        languageCode,
        healthSummary,
    )
}
