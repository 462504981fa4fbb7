/*
 * Sends a workout analysis request to the backend AI gateway and turns its reply into an
 * AiAgentResponse wrapped in a Result. The access token and backend user id are read from
 * UserPreferences first, and if either is missing the call ends with an AUTH_REQUIRED failure
 * before any network call. The request is flattened into a plain map body, and the API result is
 * converted by toWorkoutResult and then toAgentResponse.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.domain.ai.AiAgentGateway
import com.lannera.aitrainer.domain.ai.AiAgentRequest
import com.lannera.aitrainer.domain.ai.AiAgentResponse
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AiPlanChange
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.PlanChangeType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Backend AI gateway client.
 * If not authorized or backend fails, returns a clear Result.failure.
 */
@Singleton
class BackendAiAgentGateway @Inject constructor(
    private val api: AiGatewayApi,
    private val prefs: UserPreferences
) : AiAgentGateway {

    /**
     * There are two kinds of failure: AUTH_REQUIRED when credentials are absent, and "AI Gateway
     * unavailable" for anything thrown by the API call or the conversion, with the original
     * exception attached as its cause.
     */
    override suspend fun analyze(request: AiAgentRequest): Result<AiAgentResponse> =
        try {
            // The return leaves analyze directly, so this failure is not rewrapped by the catch
            // block below.
            val bearer = authorizationHeader() ?: return Result.failure(AiGatewayException("AUTH_REQUIRED"))
            // A missing backend id is handled the same way as a missing token, but only null is
            // rejected here, not an empty string.
            val backendUserId = prefs.backendUserId.first() ?: return Result.failure(AiGatewayException("AUTH_REQUIRED"))
            // The subscription header gets the lowercased tier while the body keeps it as given,
            // and the same backend id is sent under both user_id and accountId. Nullable optional
            // fields are sent as an empty string, or as an empty map for sensorSummary, instead of
            // being left out.
            val workoutResult = api.analyzeWorkout(
                authorization = bearer,
                subscription = request.subscriptionTier.lowercase(),
                body = mapOf(
                    "user_id" to backendUserId,
                    "accountId" to backendUserId,
                    "subscriptionTier" to request.subscriptionTier,
                    "language" to request.language,
                    "taskType" to request.taskType.name.lowercase(),
                    "profileSummary" to request.profileSummary,
                    "primaryGoal" to (request.primaryGoal ?: ""),
                    "secondaryGoals" to request.secondaryGoals,
                    "targetMuscleGroups" to request.targetMuscleGroups,
                    "avoidGrowthAreas" to request.avoidGrowthAreas,
                    "healthLimitations" to request.healthLimitations,
                    "injuryZones" to request.injuryZones,
                    "currentPlan" to (request.currentPlanJson ?: ""),
                    "completedWorkout" to (request.completedWorkoutJson ?: ""),
                    "exerciseFeedback" to request.exerciseFeedback.map {
                        mapOf(
                            "slug" to it.exerciseSlug,
                            "name" to it.exerciseName,
                            "loadLocation" to it.loadLocation,
                            "extraMuscles" to it.extraMuscles,
                            "pain" to it.pain,
                            "fatigue" to it.fatigue,
                            "comment" to it.comment
                        )
                    },
                    "measurementFreshnessDays" to (request.measurementFreshnessDays ?: ""),
                    "sensorSummary" to (request.sensorSummary ?: emptyMap()),
                    "mediaMetadata" to request.mediaMetadata.map {
                        // Only the local path of each media item is sent, not the file contents.
                        mapOf("slug" to it.exerciseSlug, "type" to it.type, "path" to it.localPath)
                    },
                    "safetyConstraints" to request.safetyConstraints
                )
            )
            // Exceptions from either conversion are caught below in the same way as network
            // errors.
            Result.success(workoutResult.toWorkoutResult().toAgentResponse())
        } catch (e: Exception) {
            Result.failure(AiGatewayException("AI Gateway unavailable", e))
        }

    /**
     * Yields null for an absent or blank token, and otherwise the full header value; for example,
     * the token abc becomes "Bearer abc".
     */
    private suspend fun authorizationHeader(): String? =
        prefs.accessToken.first()
            ?.takeIf { it.isNotBlank() }
            ?.let { "Bearer $it" }

    /**
     * Action strings other than "increase_weight" and "reduce_weight" become KEEP_TECHNIQUE_FOCUS.
     * The risk flags fill both risks and safetyWarnings, and fallbackUsed is always false.
     */
    private fun AiWorkoutAnalysisResult.toAgentResponse(): AiAgentResponse =
        AiAgentResponse(
            summary = summary,
            techniqueFocus = techniqueFocus,
            risks = riskFlags,
            planChanges = nextSessionAdjustments.map { adjustment ->
                AiPlanChange(
                    exerciseId = adjustment.exercise,
                    changeType = when (adjustment.action) {
                        "increase_weight" -> PlanChangeType.INCREASE_WEIGHT
                        "reduce_weight" -> PlanChangeType.DECREASE_WEIGHT
                        else -> PlanChangeType.KEEP_TECHNIQUE_FOCUS
                    },
                    reason = adjustment.reason,
                    userVisibleText = adjustment.reason
                )
            },
            userMessage = explanation,
            fallbackUsed = false,
            safetyWarnings = riskFlags
        )
}
