/*
 * Sends workout, plan and technique requests to a backend over Retrofit and turns its loosely
 * shaped JSON back into domain results. Each public gateway method first reads a bearer token and
 * a backend user id from UserPreferences. If either is missing or blank, the method fails with
 * AUTH_REQUIRED before any network call. Request bodies are built as plain maps or multipart parts
 * by the payload extension functions and sent inside workoutCall or call, which turn every
 * exception except cancellation into a failed Result. Responses pass through map readers that try
 * snake_case and camelCase aliases in order, then through the localizer and the structured
 * identity resolver.
 */
package com.lannera.aitrainer.data.ai

import android.util.Log
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AdaptPlanChangeDto
import com.lannera.aitrainer.core.network.AdaptPlanResponseDto
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.data.workout.WorkoutAnalysisPolicy
import com.lannera.aitrainer.domain.ai.AiExerciseReplacement
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementPayload
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementResult
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AiGoalConflictPayload
import com.lannera.aitrainer.domain.ai.AiGoalConflictResult
import com.lannera.aitrainer.domain.ai.AiPlanRebuildPayload
import com.lannera.aitrainer.domain.ai.AiPlanRebuildResult
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.AiSessionAdjustment
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult
import com.lannera.aitrainer.domain.ai.AiTechniqueMistake
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.toUiLines
import com.lannera.aitrainer.domain.model.AppLanguage
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Keeps no mutable state of its own. Every call reads the current token and user id from the
 * preference flows with first(), so a sign-in or sign-out takes effect on the next request.
 */
@Singleton
class BackendAiGateway @Inject constructor(
    private val api: AiGatewayApi,
    private val prefs: UserPreferences,
    private val localizer: AiExerciseLocalizer,
) : AiGateway {
    /**
     * Runs in a fixed order: credentials, then completion and time-window checks, then the
     * request, then response validation, mapping, localization and identity resolution. Any
     * failure along the way becomes a failed Result.
     */
    override suspend fun analyzeWorkout(payload: AiWorkoutAnalysisPayload): Result<AiWorkoutAnalysisResult> {
        // The token is checked before the user id, so a missing token is logged and reported the
        // same way as a missing user id, with the operation name "analyze".
        val token = authorizationHeader() ?: return missingAuth("analyze")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("analyze")
        val exercises = payload.session.exercises
        val feedbackValues = exercises.mapNotNull { it.feedback }
        val rpeValues = exercises.flatMap { it.actualSets }.mapNotNull { it.rpe }
        val painValues = exercises.flatMap { it.actualSets }.mapNotNull { it.pain }
        val fatigueValues = feedbackValues.mapNotNull { it.fatigue?.takeIf(String::isNotBlank) }
        val structuredIds = exercises.count { it.id.isNotBlank() || it.slug.isNotBlank() }
        // Only counts are logged here, never weights, pain values or feedback text.
        Log.d(DIAGNOSTICS_TAG, "analyze repository invoking Retrofit exercises=${exercises.size} " +
            "feedback=${feedbackValues.size} rpeValues=${rpeValues.size} painValues=${painValues.size} " +
            "fatigueValues=${fatigueValues.size} structuredIds=$structuredIds")
        return workoutCall {
            // This throw happens inside workoutCall, so the AiGatewayException reaches the caller
            // unchanged as INVALID_COMPLETED_AT rather than being remapped.
            val completion = payload.completion ?: throw AiGatewayException(AiGatewayErrorCode.INVALID_COMPLETED_AT)
            // windowError returns an error code or null. A non-null code aborts the call before
            // any request is sent.
            WorkoutAnalysisPolicy.windowError(completion.finishedAtMillis, System.currentTimeMillis())
                ?.let { throw AiGatewayException(it) }
            // The workout id and completed-at value go to the API as separate arguments, both
            // derived through WorkoutAnalysisPolicy from the completion record, next to the map
            // body built from the payload.
            val response = api.analyzeWorkout(
                authorization = token,
                subscription = subscriptionHeader(payload.subscription.name),
                body = payload.toRequestBody(userId),
                workoutId = WorkoutAnalysisPolicy.workoutId(completion.sessionId),
                completedAt = WorkoutAnalysisPolicy.completedAt(requireNotNull(completion.finishedAtMillis)),
            )
            // Runs before any mapping, so an exception thrown for a malformed response becomes a
            // failed Result through workoutCall and the localizer never sees partial data.
            WorkoutAnalysisWire.validate(response)
            // The raw map is turned into a result, then localized for the app language, then
            // resolved against the payload's exercises. The logged counts therefore describe the
            // final adjustments the caller receives.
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

    /**
     * Confirms a previously returned analysis by sending both ids back and checking that the
     * backend echoes the same request id.
     */
    override suspend fun confirmWorkoutAnalysis(
        workoutId: String,
        requestId: String,
    ): Result<Unit> {
        val token = authorizationHeader() ?: return missingAuth("confirm")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("confirm")
        return workoutCall {
            // Both ids must parse through WorkoutAnalysisPolicy.uuid before any request is made;
            // otherwise the matching INVALID_* code is returned.
            if (WorkoutAnalysisPolicy.uuid(workoutId) == null) {
                throw AiGatewayException(AiGatewayErrorCode.INVALID_WORKOUT_ID)
            }
            if (WorkoutAnalysisPolicy.uuid(requestId) == null) {
                throw AiGatewayException(AiGatewayErrorCode.INVALID_REQUEST_ID)
            }
            // The subscription header is always "pro" here, whatever the user's tier.
            val response = api.confirmWorkoutAnalysis(
                authorization = token,
                subscription = "pro",
                body = mapOf("user_id" to userId, "workout_id" to workoutId, "request_id" to requestId),
            )
            // The check fails if the status is anything other than "confirmed" or if the echoed
            // request id normalizes differently. The resulting IllegalStateException is caught by
            // workoutCall's generic branch and mapped through AiGatewayErrorMapper.fromThrowable.
            if (
                response["status"] != "confirmed" ||
                WorkoutAnalysisPolicy.uuid(response["request_id"] as? String) !=
                WorkoutAnalysisPolicy.uuid(requestId)
            ) error("Check failed.")
        }
    }

    /**
     * Uses call rather than workoutCall, so HTTP errors are mapped from the status code alone and
     * the error body is never read.
     */
    override suspend fun rebuildPlan(payload: AiPlanRebuildPayload): Result<AiPlanRebuildResult> {
        val token = authorizationHeader() ?: return missingAuth("adapt-plan")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("adapt-plan")
        Log.d(DIAGNOSTICS_TAG, "adapt-plan repository invoking Retrofit")
        return call {
            // The response here is a typed AdaptPlanResponseDto. Its toPlanResult overload is
            // used, not the Map-based one further down.
            val response = api.adaptPlan(token, subscriptionHeader(payload.subscription.name), payload.toRequestBody(userId))
            response.logDtoChanges()
            // The result is localized, then its changes are resolved against the rebuild payload
            // with the app language derived from the payload's language string.
            response.toPlanResult(payload.language).also(AiPlanRebuildResult::logDomainChanges)
                .let { localizer.plan(it, payload.language.toAppLanguage()) }
                .let { AiStructuredIdentityResolver.resolvePlan(it, payload, payload.language.toAppLanguage()) }
                .also { result ->
                    Log.d(DIAGNOSTICS_TAG, "adapt-plan structuredTargets=${result.changes.count { it.exerciseId.isNotBlank() || it.exerciseSlug.isNotBlank() }} " +
                        "resolvedNames=${result.changes.count { !it.exerciseName.isNullOrBlank() }} " +
                        "genericTargets=${result.changes.count { it.exerciseName.isNullOrBlank() }}")
                }
        }
    }

    /**
     * Uploads the media as a multipart file together with text metadata fields.
     */
    override suspend fun analyzeTechnique(payload: AiTechniqueAnalysisPayload): Result<AiTechniqueAnalysisResult> {
        val token = authorizationHeader() ?: return missingAuth("technique")
        val userId = prefs.backendUserId.first()?.takeIf(String::isNotBlank) ?: return missingAuth("technique")
        // If mimeType cannot be parsed, toMediaTypeOrNull gives null and the part is sent without
        // a content type instead of throwing.
        val media = payload.bytes.toRequestBody(payload.mimeType.toMediaTypeOrNull())
        // The multipart and metadata parts are built outside call, so any exception raised while
        // building them is not turned into a failed Result.
        val part = MultipartBody.Part.createFormData("file", payload.fileName, media)
        val metadata = payload.techniqueMetadata(userId)
        return call {
            // "PRO" is lowercased to "pro", so technique analysis is always requested at that
            // tier.
            api.analyzeTechnique(token, subscriptionHeader("PRO"), part, metadata).toTechniqueResult()
        }
    }

    /**
     * Both of these return a failed Result at once, without reading credentials or touching the
     * network.
     */
    override suspend fun analyzeGoalConflict(payload: AiGoalConflictPayload): Result<AiGoalConflictResult> =
        Result.failure(AiGatewayException("Goal conflict AI endpoint is not part of the v36 public API"))

    override suspend fun suggestExerciseReplacement(payload: AiExerciseReplacementPayload): Result<AiExerciseReplacementResult> =
        Result.failure(AiGatewayException("Exercise replacement AI endpoint is not part of the v36 public API"))

    /**
     * The type parameter lets this serve as the early return for every gateway method, whatever
     * its result type.
     */
    private fun <T> missingAuth(operation: String): Result<T> {
        Log.d(DIAGNOSTICS_TAG, "$operation request blocked: AUTH_REQUIRED")
        return Result.failure(AiGatewayException(AiGatewayErrorCode.AUTH_REQUIRED))
    }

    /**
     * For example, a stored token "abc" becomes "Bearer abc". A null or blank token yields null,
     * which callers treat as missing auth.
     */
    private suspend fun authorizationHeader(): String? =
        prefs.accessToken.first()?.takeIf(String::isNotBlank)?.let { "Bearer $it" }

    /**
     * For example, a subscription enum name "PRO" becomes "pro".
     */
    private fun subscriptionHeader(value: String): String = value.lowercase()

    companion object {
        const val DIAGNOSTICS_TAG = "FitnessAiDiagnostics"

        // Workout endpoints map HTTP failures from the (truncated) error body.
        internal inline fun <T> workoutCall(block: () -> T): Result<T> = try {
            // Because the function is inline, the block can call suspend API methods when the
            // caller is itself a suspend function.
            Result.success(block())
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates. Catching it
            // would make a cancelled caller receive a failed Result instead.
            throw cancelled
        } catch (gateway: AiGatewayException) {
            // Errors already expressed as AiGatewayException, such as the window or id checks
            // above, pass through unchanged.
            Result.failure(gateway)
        } catch (http: HttpException) {
            // The error body is read up to 8192 characters. Any failure while reading it becomes
            // null, and the resulting error is flagged outcomeKnown = true.
            Result.failure(AiGatewayException(WorkoutAnalysisWire.error(http.code(),
                runCatching { http.response()?.errorBody()?.string()?.take(8192) }.getOrNull()), outcomeKnown = true))
        } catch (error: Exception) {
            // Everything else, including the IllegalStateException from the confirmation check, is
            // classified by AiGatewayErrorMapper.fromThrowable.
            Result.failure(AiGatewayException(AiGatewayErrorMapper.fromThrowable(error)))
        }

        // Unlike workoutCall, this has no separate AiGatewayException branch and does not read the
        // error body; HTTP failures are classified by status code only.
        internal inline fun <T> call(block: () -> T): Result<T> = try {
            Result.success(block())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (http: HttpException) {
            val code = AiGatewayErrorMapper.fromHttpStatus(http.code())
            Log.d(DIAGNOSTICS_TAG, "response mapped error=${code.key} status=${http.code()}")
            Result.failure(AiGatewayException(code, http))
        } catch (timeout: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException. This branch must stay before
            // the IOException one, or timeouts would be reported as NETWORK_UNAVAILABLE.
            Result.failure(AiGatewayException(AiGatewayErrorCode.TIMEOUT, timeout))
        } catch (network: IOException) {
            Result.failure(AiGatewayException(AiGatewayErrorCode.NETWORK_UNAVAILABLE, network))
        } catch (error: Exception) {
            // Any other exception, such as a mapping error in the response, is reported as
            // SERVICE_UNAVAILABLE with the cause attached.
            Result.failure(AiGatewayException(AiGatewayErrorCode.SERVICE_UNAVAILABLE, error))
        }
    }
}

/**
 * Reads the same fields as the Map-based toPlanResult below, but from the typed DTO. A null result
 * object yields empty strings and an empty change list rather than an exception.
 */
fun AdaptPlanResponseDto.toPlanResult(language: String = "en"): AiPlanRebuildResult {
    val structuredChanges = result?.changes.orEmpty()
        .map { change -> change.toDomainChange() }
    val summary = result?.planSummary.orEmpty()
    val readiness = result?.readinessAssessment.orEmpty()
    return AiPlanRebuildResult(
        planTitle = summary.ifBlank {
            // The title falls back from plan summary to plan title to a fixed string. For example,
            // a blank summary, a blank title and language "ru-RU" give the Russian default.
            result?.planTitle.orEmpty().ifBlank {
                if (language.startsWith("ru", ignoreCase = true)) "Корректировка плана с Ai" else "Ai plan adaptation"
            }
        },
        explanation = listOf(summary, readiness)
            .filter { it.isNotBlank() }
            .joinToString("\n\n")
            .ifBlank {
                // Used only when summary and readiness are both blank. If both are set, say "A"
                // and "B", the explanation becomes "A\n\nB" and these fields are ignored.
                listOf(result?.explanation, result?.summary, result?.reason, result?.message)
                    .firstOrNull { !it.isNullOrBlank() }
                    .orEmpty()
            },
        adjustments = structuredChanges.flatMap(AiPlanStructuredChange::toUiLines),
        planSummary = summary,
        readinessAssessment = readiness,
        changes = structuredChanges,
        provider = provider?.takeIf { it.isNotBlank() },
        model = model?.takeIf { it.isNotBlank() },
        requestId = requestId?.takeIf { it.isNotBlank() },
    )
}

/**
 * Flattens a DTO change into the domain change. Values given directly on the change take priority
 * over the nested exercise object.
 */
fun AdaptPlanChangeDto.toDomainChange(): AiPlanStructuredChange {
    // For example, a blank exerciseId together with exercise.id "42" gives "42". If both are
    // missing, the result is an empty string, not null.
    val safeExerciseId = exerciseId?.takeIf { it.isNotBlank() } ?: exercise?.id.orEmpty()
    val safeExerciseSlug = exerciseSlug?.takeIf { it.isNotBlank() } ?: exercise?.slug.orEmpty()
    // Unlike id and slug, the name stays nullable, so callers can tell "no name" from an empty
    // one.
    val safeExerciseName = exerciseName?.takeIf { it.isNotBlank() } ?: exercise?.name

    // item falls back to the resolved exercise name, and recommendation takes the first non-blank
    // of recommendation, text and description.
    return AiPlanStructuredChange(
        target = target.orEmpty(),
        action = action.orEmpty(),
        item = item?.takeIf { it.isNotBlank() } ?: safeExerciseName.orEmpty(),
        exerciseId = safeExerciseId,
        exerciseSlug = safeExerciseSlug,
        changeId = changeId,
        targetType = targetType,
        exerciseName = safeExerciseName,
        field = field,
        beforeValue = beforeValue,
        afterValue = afterValue,
        deltaValue = deltaValue,
        unit = unit,
        automaticallyApplicable = automaticallyApplicable,
        validationError = validationError,
        recommendation = listOf(recommendation, text, description)
            .firstOrNull { !it.isNullOrBlank() }
            .orEmpty(),
        reason = reason.orEmpty(),
        priority = priority.orEmpty(),
    )
}

private fun String?.safe(): String = this?.trim()?.takeIf { it.isNotBlank() } ?: "null"

/**
 * Builds the workout analysis body as nested maps. Nulls in the session are replaced with zeros or
 * empty values, so the backend receives numbers rather than nulls for most fields.
 */
fun AiWorkoutAnalysisPayload.toRequestBody(userId: String): Map<String, Any> {
    // For example, a set with weight null, reps 8 and rpe null is sent as weight_kg 0.0, reps 8,
    // rpe 0. Pain is passed as it is and may be null.
    val workoutBody = mapOf(
        "language" to language,
        "subscription" to subscription.name.lowercase(),
        "goal" to mainGoal,
        "secondary_goals" to secondaryGoals,
        "avoid" to avoid,
        "training_level" to trainingLevel.orEmpty(),
        "equipment" to equipment,
        "health_summary" to (healthSummary?.let { summary ->
            mapOf(
                "readiness_score" to (summary.readinessScore ?: 0),
                "sleep_hours" to (summary.sleepHours ?: 0f),
                "resting_hr" to (summary.restingHr ?: 0),
            )
        } ?: emptyMap<String, Any?>()),
        "duration_min" to session.durationMin,
        "exercises" to session.exercises.map { exercise ->
            mapOf(
                "exercise_id" to exercise.id,
                "exercise_slug" to exercise.slug,
                "exercise_name" to exercise.name,
                "slug" to exercise.slug,
                "name" to exercise.name,
                "target_muscle" to exercise.targetMuscle,
                "planned_weight_kg" to (exercise.plannedWeightKg ?: 0f),
                "planned_reps" to exercise.plannedReps,
                "actual_sets" to exercise.actualSets.map { set ->
                    mapOf(
                        "weight_kg" to (set.weightKg ?: 0f),
                        "reps" to (set.reps ?: 0),
                        "rpe" to (set.rpe ?: 0),
                        "pain" to set.pain,
                    )
                },
            ) + (exercise.feedback?.let { feedback ->
                mapOf(
                    "feedback" to mapOf(
                        "load_location" to feedback.loadLocation,
                        "extra_muscles" to feedback.extraMuscles,
                        "pain" to feedback.pain,
                        "fatigue" to feedback.fatigue,
                        "comment" to feedback.comment,
                    )
                )
            } ?: emptyMap())
        },
    )

    // The language is repeated as language, locale and an instruction sentence. For example, "ru"
    // yields "Respond strictly in the app language: ru".
    return mapOf(
        "user_id" to userId,
        "goal" to mainGoal,
        "limitations" to limitations,
        "language" to language,
        "locale" to language,
        "response_language_instruction" to "Respond strictly in the app language: $language",
        "workout" to workoutBody,
    )
}

/**
 * The plan maps are forwarded as they are. Limitations are additionally lifted out of
 * profileGoals.
 */
fun AiPlanRebuildPayload.toRequestBody(userId: String): Map<String, Any> {
    return mapOf(
        "user_id" to userId,
        "profile_goals" to profileGoals,
        "limitations" to ((profileGoals["limitations"] as? List<*>)?.mapNotNull { it?.toString() } ?: emptyList<String>()),
        "current_plan" to currentPlan,
        "completed_workout" to completedWorkout,
        "recent_history" to recentHistory,
        "preferences" to preferences,
        "language" to language,
        "locale" to language,
        "response_language_instruction" to "Respond strictly in the app language: $language",
    )
}

/**
 * Maps a raw analysis response to the domain result. Every list field tolerates missing keys,
 * alternate key spellings, and strings separated by newlines or semicolons.
 */
fun Map<String, Any?>.toWorkoutResult(language: String = "ru"): AiWorkoutAnalysisResult {
    val russian = language.startsWith("ru", ignoreCase = true)
    // Only a Map under "result" counts. Provider, model and request id are read from the outer map
    // instead.
    val root = nested("result")
    // A missing or non-map "result" produces a result that has only a localized "no result"
    // summary, and all other fields keep their defaults.
    if (root.isEmpty()) {
        return AiWorkoutAnalysisResult(
            summary = if (russian) {
                "Ai-анализ не вернул результат. Попробуйте повторить позже."
            } else {
                "The Ai analysis returned no result. Please try again later."
            },
        )
    }

    // string() returns the first non-blank value untrimmed, so leading and trailing spaces from
    // the backend are kept.
    val primarySummary = root.string("summary")
    val loadAssessment = root.string("load_assessment", "loadAssessment")

    // Aliases are tried in order, and the first key present with a non-null value wins. An empty
    // list under "technique_advice" therefore hides a filled "technique_focus".
    val techniqueAdvice = root.stringList(
        "technique_advice", "techniqueAdvice",
        "technique_focus", "techniqueFocus"
    )

    val nextWorkoutFocus = root.stringList("next_workout_focus", "nextWorkoutFocus")
    val measurementRecommendations = root.stringList("measurement_recommendations", "measurementRecommendations")

    val riskFlags = root.stringList("risk_flags", "riskFlags", "safety_flags", "safetyFlags")
    val recoveryRecommendations = root.stringList("recovery_recommendations", "recoveryRecommendations", "recovery_advice", "recoveryAdvice")

    // The fallback message is used only when the analysis carries no content at all.
    val mergedSummary = if (
        primarySummary.isBlank() &&
        loadAssessment.isBlank() &&
        techniqueAdvice.isEmpty() &&
        nextWorkoutFocus.isEmpty() &&
        measurementRecommendations.isEmpty() &&
        riskFlags.isEmpty() &&
        recoveryRecommendations.isEmpty()
    ) {
        // Reached only when every content field is empty. A response with only a risk flag keeps
        // its blank primary summary instead.
        if (russian) {
            "Ai-анализ завершён, но рекомендаций для этой тренировки нет."
        } else {
            "The Ai analysis is complete, but there are no recommendations for this workout."
        }
    } else {
        primarySummary
    }

    // Adjustments read "plan_adjustments" before "next_session_adjustments", so a response
    // carrying both uses only the former.
    return AiWorkoutAnalysisResult(
        summary = mergedSummary,
        loadAssessment = loadAssessment,
        riskFlags = riskFlags,
        nextSessionAdjustments = root.adjustments(
            "plan_adjustments",
            "planAdjustments",
            "next_session_adjustments",
            "nextSessionAdjustments"
        ),
        techniqueFocus = techniqueAdvice,
        nextWorkoutFocus = nextWorkoutFocus,
        measurementRecommendations = measurementRecommendations,
        exerciseReplacements = root.replacements(),
        recoveryAdvice = recoveryRecommendations,
        explanation = root.string("explanation", "details", "reasoning"),
        nextWorkoutPlan = root.string("next_workout_plan", "nextWorkoutPlan", "next_session", "plan"),
        provider = string("provider").ifBlank { null },
        model = string("model").ifBlank { null },
        requestId = string("request_id", "requestId").ifBlank { null },
    )
}

/**
 * Map-based counterpart of the DTO toPlanResult above, with the same title and explanation
 * fallbacks applied to raw keys.
 */
fun Map<String, Any?>.toPlanResult(language: String = "en"): AiPlanRebuildResult {
    val root = nested("result")
    val changes = root.planChanges("changes")
    val summary = root.string("plan_summary", "planSummary")
    val readiness = root.string("readiness_assessment", "readinessAssessment")
    return AiPlanRebuildResult(
        planTitle = summary.ifBlank {
            root.string("plan_title", "planTitle", "title").ifBlank {
                if (language.startsWith("ru", ignoreCase = true)) "Корректировка плана с Ai" else "Ai plan adaptation"
            }
        },
        explanation = listOf(summary, readiness)
            .filter { it.isNotBlank() }
            .joinToString("\n\n")
            .ifBlank { root.string("explanation", "summary", "reason", "message") },
        adjustments = changes.flatMap(AiPlanStructuredChange::toUiLines),
        planSummary = summary,
        readinessAssessment = readiness,
        changes = changes,
        provider = string("provider").ifBlank { null },
        model = string("model").ifBlank { null },
        requestId = string("request_id", "requestId").ifBlank { null },
    )
}

/**
 * Converts raw change maps into domain changes, reading ids, slugs and names from the change
 * itself first and then from a nested "exercise" map.
 */
private fun Map<String, Any?>.planChanges(vararg keys: String): List<AiPlanStructuredChange> {
    return listOfMaps(*keys).mapNotNull { item ->
        val exercise = item.map("exercise")
        val exerciseId = item.string("exercise_id", "exerciseId", "exercise_uuid", "exerciseUuid")
            .ifBlank { exercise.string("id", "exercise_id", "exerciseId") }
        val exerciseSlug = item.string("exercise_slug", "exerciseSlug", "slug")
            .ifBlank { exercise.string("slug", "exercise_slug", "exerciseSlug") }
        // nullableString trims, so "  Squat " becomes "Squat". Whitespace-only values fall through
        // to the nested exercise.
        val exerciseName = item.nullableString("exercise_name", "exerciseName", "name")
            ?: exercise.nullableString("name", "exercise_name", "exerciseName")
        val change = AiPlanStructuredChange(
            target = item.string("target"),
            action = item.string("action"),
            item = item.string("item", "exercise_name", "name").ifBlank { exerciseName.orEmpty() },
            exerciseId = exerciseId,
            exerciseSlug = exerciseSlug,
            changeId = item.nullableString("change_id", "changeId"),
            targetType = item.nullableString("target_type", "targetType"),
            exerciseName = exerciseName,
            field = item.nullableString("field"),
            beforeValue = item.double("before_value", "beforeValue"),
            afterValue = item.double("after_value", "afterValue"),
            deltaValue = item.double("delta_value", "deltaValue"),
            unit = item.nullableString("unit"),
            automaticallyApplicable = item.boolean("automatically_applicable", "automaticallyApplicable"),
            validationError = item.nullableString("validation_error", "validationError"),
            recommendation = item.string("recommendation", "text", "description"),
            reason = item.string("reason", "explanation"),
            priority = item.string("priority"),
        )
        // A change that yields no UI lines is dropped, so entries without displayable content
        // never reach the plan.
        change.takeIf { it.toUiLines().isNotEmpty() }
    }
}

/**
 * Turns one list element into display text, or null when it cannot be shown. Maps are searched for
 * a text-like field first, and only then is a label composed.
 */
private fun Any?.cleanPlanText(): String? {
    return when (this) {
        is String -> cleanUiText()
        is Map<*, *> -> {
            // Keys are converted with toString and null values become "". Empty text then fails
            // cleanUiText and moves the search on to the next key.
            val map = entries.associate { it.key.toString() to (it.value ?: "") }
            // For example, {exercise: "Squat", action: "reduce"} has none of the text keys and
            // becomes "Squat: reduce". A map with none of these keys becomes null.
            listOf("message", "text", "description", "reason", "title", "summary")
                .firstNotNullOfOrNull { map[it]?.toString()?.cleanUiText() }
                ?: listOf("exercise", "exercise_name", "action")
                    .mapNotNull { map[it]?.toString()?.cleanUiText() }
                    .joinToString(": ")
                    .cleanUiText()
        }
        else -> null
    }
}

// Drops blank text and raw map dumps such as "{...}" or "key=value".
private fun String.cleanUiText(): String? {
    val value = trim().takeIf { it.isNotBlank() } ?: return null
    // For example, "Keep elbows in" is kept, while "rest = 2 min" is dropped because it contains
    // '='.
    return value.takeUnless { it.startsWith("{") || it.contains("=") }
}

/**
 * Builds next-session adjustments from raw items. An item is kept when it names its exercise by
 * name, id or slug.
 */
private fun Map<String, Any?>.adjustments(vararg keys: String): List<AiSessionAdjustment> {
    return listOfMaps(*keys).mapNotNull { item ->
        val exercise = item.map("exercise")
        val exerciseName = item.string("exercise_name", "exerciseName", "name")
            .ifBlank { exercise.string("name", "exercise_name", "exerciseName") }
        val exerciseId = item.string("exercise_id", "exerciseId", "exercise_uuid", "exerciseUuid")
            .ifBlank { exercise.string("id", "exercise_id", "exerciseId") }
        val exerciseSlug = item.string("exercise_slug", "exerciseSlug", "slug")
            .ifBlank { exercise.string("slug", "exercise_slug", "exerciseSlug") }
        // An item is dropped only when name, id and slug are all blank after the nested fallbacks.
        if (exerciseName.isBlank() && exerciseId.isBlank() && exerciseSlug.isBlank()) {
            null
        } else {
            // The action defaults to "keep_technique_focus". The last argument repeats the
            // item-level name without the nested fallback, so it is blank when only the nested
            // exercise carries a name.
            AiSessionAdjustment(
                exerciseName,
                item.string("action", "type").ifBlank { "keep_technique_focus" },
                item.number("new_weight_kg", "newWeightKg", "weight_kg"),
                item.string("reason", "explanation"),
                exerciseId,
                exerciseSlug,
                item.string("exercise_name", "exerciseName", "name"),
            )
        }
    }
}

/**
 * A replacement is kept only when both the from and to exercise are non-blank; the reason may be
 * empty.
 */
private fun Map<String, Any?>.replacements(): List<AiExerciseReplacement> {
    return listOfMaps("exercise_replacements", "exerciseReplacements", "replacements").mapNotNull { item ->
        val fromExercise = item.string("from_exercise", "fromExercise", "from")
        if (fromExercise.isBlank()) {
            null
        } else {
            val toExercise = item.string("to_exercise", "toExercise", "to")
            if (toExercise.isBlank()) null else AiExerciseReplacement(fromExercise, toExercise, item.string("reason"))
        }
    }
}

/**
 * Only a value that is a Map counts. The first key holding a map wins, and otherwise the result is
 * an empty map.
 */
private fun Map<String, Any?>.nested(vararg keys: String): Map<String, Any?> {
    return keys.firstNotNullOfOrNull { key -> this[key] as? Map<String, Any?> }.orEmpty()
}

/**
 * Keys are converted with toString and null values become "", so string() treats them as missing.
 */
private fun Map<String, Any?>.map(key: String): Map<String, Any?> {
    return (this[key] as? Map<*, *>)?.entries?.associate { it.key.toString() to (it.value ?: "") }.orEmpty()
}

/**
 * The first key with a non-null value decides. If that value is a string or number, the result is
 * empty even when a later alias holds a list. Non-map elements are skipped.
 */
private fun Map<String, Any?>.listOfMaps(vararg keys: String): List<Map<String, Any?>> {
    val value = keys.firstNotNullOfOrNull { this[it] } ?: return emptyList()
    return when (value) {
        is List<*> -> value.mapNotNull { it as? Map<String, Any?> }
        is Array<*> -> value.mapNotNull { it as? Map<String, Any?> }
        else -> emptyList()
    }
}

/**
 * For example, 1 gives true, 0 gives false and "true" gives true. "yes" or "1" as a string gives
 * null, because only the exact words "true" and "false" are accepted.
 */
private fun Map<String, Any?>.boolean(vararg keys: String): Boolean? {
    return when (val value = keys.firstNotNullOfOrNull { this[it] }) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.toBooleanStrictOrNull()
        else -> null
    }
}

/**
 * For example, 2.5 or "2.5" both give 2.5f. "2,5" gives null.
 */
private fun Map<String, Any?>.number(vararg keys: String): Float? {
    return when (val value = keys.firstNotNullOfOrNull { this[it] }) {
        is Number -> value.toFloat()
        is String -> value.toFloatOrNull()
        else -> null
    }
}

/**
 * Builds a camelCase body from the goal conflict payload, with one map per muscle goal.
 */
private fun AiGoalConflictPayload.toRequestBody(): Map<String, Any?> = mapOf(
    "language" to language,
    "mainGoal" to mainGoal,
    "muscleGoals" to muscleGoals.map {
        mapOf(
            "muscleGroup" to it.muscleGroup,
            "goalType" to it.goalType,
            "priority" to it.priority,
        )
    },
)

private fun AiExerciseReplacementPayload.toRequestBody(): Map<String, Any?> = mapOf(
    "language" to language,
    "exerciseSlug" to exerciseSlug,
    "exerciseName" to exerciseName,
    "mainGoal" to mainGoal,
    "avoid" to avoid,
    "limitations" to limitations,
)

/**
 * Each field is sent as its own text/plain multipart part next to the uploaded file.
 */
fun AiTechniqueAnalysisPayload.techniqueMetadata(userId: String): Map<String, RequestBody> = mapOf(
    "language" to language.toRequestBody("text/plain".toMediaType()),
    "user_id" to userId.toRequestBody("text/plain".toMediaType()),
    "exercise_name" to exerciseName.toRequestBody("text/plain".toMediaType()),
    "media_type" to mediaType.toRequestBody("text/plain".toMediaType()),
    "notes" to notes.toRequestBody("text/plain".toMediaType()),
)

/**
 * Maps a technique response, accepting either a "result" wrapper or the fields at the top level.
 */
fun Map<String, Any?>.toTechniqueResult(): AiTechniqueAnalysisResult {
    // A missing or empty "result" falls back to the whole map.
    val root = map("result").ifEmpty { this }
    // An item is skipped when issue, mistake, title and description are all blank, so a list of
    // such maps produces no structured mistakes.
    val structuredMistakes = root.listOfMaps("mistakes", "errors").mapNotNull { item ->
        val issue = item.string("issue", "mistake", "title", "description").trim()
            .takeIf { it.isNotBlank() }
            ?: return@mapNotNull null
        AiTechniqueMistake(
            issue = issue,
            risk = item.string("risk", "severity"),
            recommendation = item.string("recommendation", "correction", "fix"),
        )
    }
    // Used only when no structured mistake survives. The same list is then read as text, and map
    // items go through cleanPlanText, so a string list like "a;b" still yields two mistakes.
    val fallbackMistakes = if (structuredMistakes.isEmpty()) {
        root.stringList("mistakes", "errors").map { AiTechniqueMistake(issue = it) }
    } else {
        structuredMistakes
    }
    return AiTechniqueAnalysisResult(
        score = root.number("technique_score", "techniqueScore", "score"),
        summary = root.string("summary", "analysis_summary", "analysisSummary"),
        goodPoints = root.stringList("good_points", "goodPoints", "positives"),
        visibleLimitations = root.stringList("visible_limitations", "visibleLimitations", "limitations"),
        mistakes = fallbackMistakes,
        safetyFlags = root.stringList("safety_flags", "safetyFlags", "risks"),
        nextAttemptCues = root.stringList("next_attempt_cues", "nextAttemptCues", "cues"),
        planAdjustmentSuggestions = root.stringList(
            "plan_adjustment_suggestions",
            "planAdjustmentSuggestions",
            "plan_suggestions",
        ),
        disclaimer = root.string("disclaimer"),
    )
}

/**
 * Values are converted with toString, so a number 3 becomes "3". Whitespace-only values are
 * skipped, and a missing value gives "".
 */
private fun Map<String, Any?>.string(vararg keys: String): String {
    return keys.firstNotNullOfOrNull { key -> this[key]?.toString()?.takeIf { it.isNotBlank() } }.orEmpty()
}

/**
 * Same lookup as string(), but the value is trimmed and absence gives null instead of "".
 */
private fun Map<String, Any?>.nullableString(vararg keys: String): String? {
    return keys.firstNotNullOfOrNull { key ->
        this[key]?.toString()?.trim()?.takeIf { it.isNotBlank() }
    }
}

/**
 * Accepts numbers or trimmed numeric strings. For example, " 12.5 " gives 12.5, and "12kg" gives
 * null.
 */
private fun Map<String, Any?>.double(vararg keys: String): Double? {
    return when (val value = keys.firstNotNullOfOrNull { this[it] }) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }
}

/**
 * For example, the string "a; b\nc" gives ["a", "b", "c"]. List elements are filtered through
 * cleanPlanText, so raw map dumps are dropped.
 */
private fun Map<String, Any?>.stringList(vararg keys: String): List<String> {
    val value = keys.firstNotNullOfOrNull { this[it] } ?: return emptyList()
    return when (value) {
        is List<*> -> value.mapNotNull { item -> item.cleanPlanText() }
        is Array<*> -> value.mapNotNull { item -> item.cleanPlanText() }
        is String -> value.split('\n', ';').mapNotNull { it.trim().takeIf(String::isNotBlank) }
        else -> emptyList()
    }
}

/**
 * Any language starting with "ru", such as "ru-RU", maps to RU; every other value, including
 * blank, maps to EN.
 */
private fun String.toAppLanguage(): AppLanguage = if (startsWith("ru", ignoreCase = true)) AppLanguage.RU else AppLanguage.EN

private fun AiPlanRebuildResult.logDomainChanges() {
}

private fun AdaptPlanResponseDto.logDtoChanges() {
}
