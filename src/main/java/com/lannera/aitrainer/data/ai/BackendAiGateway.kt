package com.lannera.aitrainer.data.ai

import android.util.Log
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.data.workout.WorkoutAnalysisPolicy
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementPayload
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementResult
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AiGoalConflictPayload
import com.lannera.aitrainer.domain.ai.AiGoalConflictResult
import com.lannera.aitrainer.domain.ai.AiPlanRebuildPayload
import com.lannera.aitrainer.domain.ai.AiPlanRebuildResult
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Every public call returns a Result. Only coroutine cancellation is thrown.
 */
@Singleton
class BackendAiGateway @Inject constructor(
    private val api: AiGatewayApi,
    private val prefs: UserPreferences,
    private val localizer: AiExerciseLocalizer,
) : AiGateway {
    override suspend fun analyzeWorkout(payload: AiWorkoutAnalysisPayload): Result<AiWorkoutAnalysisResult> {
        val token = authorizationHeader() ?: return missingAuth("analyze")
        // A blank backend user id is treated the same as a missing one. Both return AUTH_REQUIRED
        // without contacting the backend.
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("analyze")
        val exercises = payload.session.exercises
        val feedbackValues = exercises.mapNotNull { it.feedback }
        val rpeValues = exercises.flatMap { it.actualSets }.mapNotNull { it.rpe }
        val painValues = exercises.flatMap { it.actualSets }
        val fatigueValues = feedbackValues.mapNotNull { it.fatigue?.takeIf(String::isNotBlank) }
        val structuredIds = exercises.count { it.id.isNotBlank() || it.slug.isNotBlank() }
        Log.d(DIAGNOSTICS_TAG, "analyze repository invoking Retrofit exercises=${exercises.size} " +
            "feedback=${feedbackValues.size} rpeValues=${rpeValues.size} painValues=${painValues.size} " +
            "fatigueValues=${fatigueValues.size} structuredIds=$structuredIds")
        return workoutCall {
            // A missing completion is rejected before the time-window check and before any network
            // call.
            val completion = payload.completion ?: throw AiGatewayException(AiGatewayErrorCode.INVALID_COMPLETED_AT)
            WorkoutAnalysisPolicy.windowError(completion.finishedAtMillis, System.currentTimeMillis())
                ?.let { throw AiGatewayException(it) }
            val response = api.analyzeWorkout(
                authorization = token,
                subscription = subscriptionHeader(payload.subscription.name),
                body = payload.toRequestBody(userId),
                workoutId = WorkoutAnalysisPolicy.workoutId(completion.sessionId),
                completedAt = WorkoutAnalysisPolicy.completedAt(requireNotNull(completion.finishedAtMillis)),
            )
            WorkoutAnalysisWire.validate(response)
            // Localization runs before identity resolution, so the resolver sees localized
            // results.
            response.toWorkoutResult(payload.language).let { localizer.workout(it, payload.language.toAppLanguage()) }
                .let { AiStructuredIdentityResolver.resolveWorkout(it, payload) }
                .also { result ->
                    Log.d(DIAGNOSTICS_TAG, "analyze exercises=${payload.session.exercises.size} " +
                        "structuredTargets=${result.nextSessionAdjustments.count { it.exerciseId.isNotBlank() || it.exerciseSlug.isNotBlank() }} " +
                        "resolvedNames=${result.nextSessionAdjustments.count { it.exerciseName.isNotBlank() }} " +
                        "genericTargets=${result.nextSessionAdjustments.count { it.exerciseName.isBlank() }}")
                }
        }
    }

    override suspend fun confirmWorkoutAnalysis(
        workoutId: String,
        requestId: String,
    ): Result<Unit> {
        val token = authorizationHeader() ?: return missingAuth("confirm")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("confirm")
        return workoutCall {
            // The id checks run inside workoutCall so that malformed ids come back as a failure
            // Result rather than being thrown to the caller.
            if (WorkoutAnalysisPolicy.uuid(workoutId) == null) {
                throw AiGatewayException(AiGatewayErrorCode.INVALID_WORKOUT_ID)
            }
            if (WorkoutAnalysisPolicy.uuid(requestId) == null) {
                throw AiGatewayException(AiGatewayErrorCode.INVALID_REQUEST_ID)
            }
            val response = api.confirmWorkoutAnalysis(
                authorization = token,
                subscription = "pro",
                body = mapOf("user_id" to userId, "workout_id" to workoutId, "request_id" to requestId),
            )
            // The confirmation counts only if the status is exactly "confirmed" and the echoed
            // request_id parses to the same UUID. A missing or unparseable echo fails the
            // comparison. The resulting IllegalStateException goes through the generic Exception
            // branch of workoutCall.
            if (
                response["status"] != "confirmed" ||
                WorkoutAnalysisPolicy.uuid(response["request_id"] as? String) !=
                WorkoutAnalysisPolicy.uuid(requestId)
            ) error("Check failed.")
        }
    }

    override suspend fun rebuildPlan(payload: AiPlanRebuildPayload): Result<AiPlanRebuildResult> {
        val token = authorizationHeader() ?: return missingAuth("adapt-plan")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("adapt-plan")
        Log.d(DIAGNOSTICS_TAG, "adapt-plan repository invoking Retrofit")
        return call {
            val response = api.adaptPlan(token, subscriptionHeader(payload.subscription.name), payload.toRequestBody(userId))
            logDtoChanges(response)
            response.toPlanResult(payload.language).also(::logDomainChanges)
                .let { localizer.plan(it, payload.language.toAppLanguage()) }
                .let { AiStructuredIdentityResolver.resolvePlan(it, payload, payload.language.toAppLanguage()) }
                .also { result ->
                    Log.d(DIAGNOSTICS_TAG, "adapt-plan structuredTargets=${result.changes.count { it.exerciseId.isNotBlank() || it.exerciseSlug.isNotBlank() }} " +
                        "resolvedNames=${result.changes.count { !it.exerciseName.isNullOrBlank() }} " +
                        "genericTargets=${result.changes.count { it.exerciseName.isNullOrBlank() }}")
                }
        }
    }

    override suspend fun analyzeTechnique(payload: AiTechniqueAnalysisPayload): Result<AiTechniqueAnalysisResult> {
        val token = authorizationHeader() ?: return missingAuth("technique")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("technique")
        // An unparseable mimeType gives a null media type rather than an exception.
        val media = payload.bytes.toRequestBody(payload.mimeType.toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", payload.fileName, media)
        val metadata = techniqueMetadata(payload, userId)
        return call {
            api.analyzeTechnique(token, subscriptionHeader("PRO"), part, metadata).toTechniqueResult()
        }
    }

    /**
     * This always fails immediately and makes no network call.
     */
    override suspend fun analyzeGoalConflict(payload: AiGoalConflictPayload): Result<AiGoalConflictResult> =
        Result.failure(AiGatewayException("Goal conflict AI endpoint is not part of the v36 public API"))

    override suspend fun suggestExerciseReplacement(payload: AiExerciseReplacementPayload): Result<AiExerciseReplacementResult> =
        Result.failure(AiGatewayException("Exercise replacement AI endpoint is not part of the v36 public API"))

    private fun <T> missingAuth(operation: String): Result<T> {
        Log.d(DIAGNOSTICS_TAG, "$operation request blocked: AUTH_REQUIRED")
        return Result.failure(AiGatewayException(AiGatewayErrorCode.AUTH_REQUIRED))
    }

    /**
     * A blank stored token counts as absent. Otherwise it is sent as "Bearer <token>".
     */
    private suspend fun authorizationHeader(): String? =
        prefs.accessToken.first()?.takeIf(String::isNotBlank)?.let { "Bearer $it" }

    /**
     * The enum name is sent lowercase, e.g. PRO becomes "pro".
     */
    private fun subscriptionHeader(value: String): String = value.lowercase()

    companion object {
        const val DIAGNOSTICS_TAG = "FitnessAiDiagnostics"

        // Workout endpoints map HTTP failures from the (truncated) error body.
        internal inline fun <T> workoutCall(block: () -> T): Result<T> = try {
            Result.success(block())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (gateway: AiGatewayException) {
            Result.failure(gateway)
        } catch (http: HttpException) {
            // The error body is capped at 8192 characters. A failure while reading it yields null,
            // so the HTTP status still decides the mapping.
            Result.failure(AiGatewayException(WorkoutAnalysisWire.error(http.code(),
                runCatching { http.response()?.errorBody()?.string()?.take(8192) }.getOrNull()), replay = true))
        } catch (error: Exception) {
            Result.failure(AiGatewayException(AiGatewayErrorMapper.fromThrowable(error)))
        }

        internal inline fun <T> call(block: () -> T): Result<T> = try {
            Result.success(block())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (http: HttpException) {
            val code = AiGatewayErrorMapper.fromHttpStatus(http.code())
            Log.d(DIAGNOSTICS_TAG, "response mapped error=${code.key} status=${http.code()}")
            Result.failure(AiGatewayException(code, http))
        } catch (timeout: SocketTimeoutException) {
            Result.failure(AiGatewayException(AiGatewayErrorCode.TIMEOUT, timeout))
        } catch (network: IOException) {
            Result.failure(AiGatewayException(AiGatewayErrorCode.NETWORK_UNAVAILABLE, network))
        } catch (error: Exception) {
            Result.failure(AiGatewayException(AiGatewayErrorCode.SERVICE_UNAVAILABLE, error))
        }
    }
}
