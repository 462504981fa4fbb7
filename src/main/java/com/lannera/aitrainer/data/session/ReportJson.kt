/*
 * Converts a WorkoutReport to a JSON string and back using org.json, so a finished workout's
 * report, its AI analyses, plan adaptation and analysis-operation state can be stored as text.
 * toReportJson writes top-level scalars and nested arrays and objects through private writer
 * helpers, and toWorkoutReport reads the same key names through matching reader helpers. Reading
 * fills defaults for most optional keys, but a missing required key or an unknown enum name makes
 * toWorkoutReport return null instead of a partial report. Nullable fields are left out on write,
 * because JSONObject.put with a null value drops the key, and they are read back as absent.
 */
package com.lannera.aitrainer.data.session

import com.lannera.aitrainer.domain.ai.AiExerciseReplacement
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.AiPlanMutation
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.AiSessionAdjustment
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOperation
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisPhase
import com.lannera.aitrainer.domain.model.AchievementMetricType
import com.lannera.aitrainer.domain.model.AchievementRecordChange
import com.lannera.aitrainer.domain.model.ExerciseResult
import com.lannera.aitrainer.domain.model.ProgressTrend
import com.lannera.aitrainer.domain.model.WorkoutReport

import org.json.JSONArray
import org.json.JSONObject

/**
 * Enum fields are stored by their name so the reader can restore them with valueOf; renaming an
 * enum constant makes existing stored reports parse to null.
 */
fun WorkoutReport.toReportJson(): String = JSONObject().apply {
    put("sessionId", sessionId)
    put("durationSec", durationSec)
    put("totalSets", totalSets)
    put("completedSets", completedSets)
    put("aiAnalysis", aiAnalysis)
    // The top-level nextWorkoutPlan is reused on read as the plan of the rebuilt local analysis
    // and of a pro analysis restored only from proSummary.
    put("nextWorkoutPlan", nextWorkoutPlan)
    put("analysisSource", analysisSource.name)
    put("proAnalysisStatus", proAnalysisStatus.name)
    // Each achievement change becomes one object; a null oldValue drops its key, and the reader
    // turns the missing value back into null.
    put("newAchievementRecords", JSONArray().apply {
        newAchievementRecords.forEach { change ->
            put(
                JSONObject()
                    .put("exerciseSlug", change.exerciseSlug)
                    .put("exerciseName", change.exerciseName)
                    .put("metricType", change.metricType.name)
                    .put("oldValue", change.oldValue)
                    .put("newValue", change.newValue)
                    .put("recordDateMillis", change.recordDateMillis),
            )
        }
    })
    // Per-exercise results; on read, name, trend, planSummary and factSummary are required, while
    // the other keys fall back to empty text or false.
    put("exerciseResults", JSONArray().apply {
        exerciseResults.forEach { result ->
            put(
                JSONObject()
                    .put("name", result.name)
                    .put("trend", result.trend.name)
                    .put("planSummary", result.planSummary)
                    .put("factSummary", result.factSummary)
                    .put("setsSummary", result.setsSummary)
                    .put("painSummary", result.painSummary)
                    .put("feedbackSummary", result.feedbackSummary)
                    .put("hadPain", result.hadPain)
                    .put("skipped", result.skipped),
            )
        }
    })
    // Only the local summary text is kept; on read the local analysis is rebuilt from this summary
    // plus the top-level nextWorkoutPlan.
    localAnalysis?.let { put("localSummary", it.summary) }
    // The pro summary is written twice, as proSummary and inside the full proAnalysis object, so
    // the reader can still build a summary-only result when the object is absent.
    proAnalysis?.let {
        put("proSummary", it.summary)
        put("proAnalysis", it.toJsonObject())
    }
    // The snapshot is stored under the session key; the reader takes it with optString and hands
    // that text to toWorkoutSession.
    sessionSnapshot?.let { put("session", it.toJson()) }
    planAdaptation?.let { put("planAdaptation", it.toJsonObject()) }
    // A null requestId or error drops that key; the reader also rejects blank strings and the
    // literal text "null" for both.
    analysisOperation?.let { operation ->
        put(
            "analysisOperation",
            JSONObject()
                .put("workoutId", operation.workoutId)
                .put("completedAtMillis", operation.completedAtMillis)
                .put("phase", operation.phase.name)
                .put("requestId", operation.requestId)
                .put("confirmed", operation.confirmed)
                .put("error", operation.error?.key),
        )
    }
}.toString()

/**
 * Parses text produced by toReportJson. Any thrown exception, such as JSONException from a get
 * call on a missing key or IllegalArgumentException from valueOf on an unknown name, is caught and
 * turns the whole result into null. The nested pro-analysis and plan-adaptation readers run inside
 * the same try, so their failures also yield null.
 */
fun String.toWorkoutReport(): WorkoutReport? = try {
    val json = JSONObject(this)
    // A missing exerciseResults array reads as an empty list rather than failing.
    val resultsJson = json.optJSONArray("exerciseResults") ?: JSONArray()
    val exerciseResults = (0 until resultsJson.length()).map { index ->
        val item = resultsJson.getJSONObject(index)
        // Example: an entry without setsSummary gets "", but an entry without planSummary throws
        // and the whole report becomes null.
        ExerciseResult(
            name = item.getString("name"),
            trend = ProgressTrend.valueOf(item.getString("trend")),
            planSummary = item.getString("planSummary"),
            factSummary = item.getString("factSummary"),
            setsSummary = item.optString("setsSummary", ""),
            painSummary = item.optString("painSummary", ""),
            feedbackSummary = item.optString("feedbackSummary", ""),
            hadPain = item.optBoolean("hadPain", false),
            skipped = item.optBoolean("skipped", false),
        )
    }
    // optString returns "" for a missing key, so takeIf maps both absent and blank summaries to
    // null, and then no local analysis is built.
    val localSummary = json.optString("localSummary").takeIf { it.isNotBlank() }
    // Prefers the full proAnalysis object. Only when that key is absent or not an object does a
    // non-blank proSummary yield a result holding just summary and nextWorkoutPlan.
    val proAnalysis = json.optJSONObject("proAnalysis")?.toAiWorkoutAnalysisResult()
        ?: json.optString("proSummary").takeIf { it.isNotBlank() }?.let {
            AiWorkoutAnalysisResult(
                summary = it,
                nextWorkoutPlan = json.optString("nextWorkoutPlan", ""),
            )
        }
    // A blank or missing session string leaves sessionSnapshot null without calling
    // toWorkoutSession.
    val session = json.optString("session").takeIf { it.isNotBlank() }?.toWorkoutSession()
    val records = json.optJSONArray("newAchievementRecords") ?: JSONArray()
    // A missing oldValue becomes NaN from optDouble and then null; newValue and recordDateMillis
    // are required, and a missing one nulls the report.
    val achievementRecords = (0 until records.length()).map { index ->
        val item = records.getJSONObject(index)
        AchievementRecordChange(
            exerciseSlug = item.getString("exerciseSlug"),
            exerciseName = item.getString("exerciseName"),
            metricType = AchievementMetricType.valueOf(item.getString("metricType")),
            oldValue = item.optDouble("oldValue").takeUnless(Double::isNaN)?.toFloat(),
            newValue = item.getDouble("newValue").toFloat(),
            recordDateMillis = item.getLong("recordDateMillis"),
        )
    }
    // sessionId, durationSec, totalSets, completedSets and aiAnalysis are required. analysisSource
    // and proAnalysisStatus default to LOCAL and IDLE when absent, but an unknown stored name
    // still throws.
    WorkoutReport(
        sessionId = json.getString("sessionId"),
        durationSec = json.getInt("durationSec"),
        totalSets = json.getInt("totalSets"),
        completedSets = json.getInt("completedSets"),
        exerciseResults = exerciseResults,
        aiAnalysis = json.getString("aiAnalysis"),
        nextWorkoutPlan = json.optString("nextWorkoutPlan", ""),
        localAnalysis = localSummary?.let {
            // The local analysis shares the top-level nextWorkoutPlan, because only its summary
            // was stored.
            AiWorkoutAnalysisResult(summary = it, nextWorkoutPlan = json.optString("nextWorkoutPlan", ""))
        },
        proAnalysis = proAnalysis,
        analysisSource = AnalysisSource.valueOf(json.optString("analysisSource", AnalysisSource.LOCAL.name)),
        proAnalysisStatus = ProAnalysisStatus.valueOf(json.optString("proAnalysisStatus", ProAnalysisStatus.IDLE.name)),
        sessionSnapshot = session,
        newAchievementRecords = achievementRecords,
        planAdaptation = json.optJSONObject("planAdaptation")?.toAiPlanAdaptationRecord(),
        // A present but non-object or unparsable operation is treated as a failed one.
        analysisOperation = if (json.has("analysisOperation") && !json.isNull("analysisOperation") && json.optJSONObject("analysisOperation") == null) {
            // A placeholder with an empty workoutId and a zero timestamp, so callers get a FAILED
            // phase with INVALID_WORKOUT_ID rather than a null operation.
            WorkoutAnalysisOperation(
                workoutId = "",
                completedAtMillis = 0L,
                phase = WorkoutAnalysisPhase.FAILED,
                error = AiGatewayErrorCode.INVALID_WORKOUT_ID,
            )
        } else {
            // An absent or JSON-null key gives null here and leaves analysisOperation null. An
            // object with a missing workoutId, completedAtMillis or phase, or an unknown phase
            // name, falls through runCatching to the same FAILED placeholder, so the rest of the
            // report survives.
            json.optJSONObject("analysisOperation")?.let { item ->
                runCatching {
                    WorkoutAnalysisOperation(
                        workoutId = item.getString("workoutId"),
                        completedAtMillis = item.getLong("completedAtMillis"),
                        phase = WorkoutAnalysisPhase.valueOf(item.getString("phase")),
                        requestId = item.optString("requestId").takeIf { it.isNotBlank() && it != "null" },
                        confirmed = item.optBoolean("confirmed"),
                        error = item.optString("error").takeIf { it.isNotBlank() && it != "null" }
                            ?.let { AiGatewayErrorCode.fromLegacy(it) },
                    )
                }.getOrElse {
                    WorkoutAnalysisOperation(
                        workoutId = "",
                        completedAtMillis = 0L,
                        phase = WorkoutAnalysisPhase.FAILED,
                        error = AiGatewayErrorCode.INVALID_WORKOUT_ID,
                    )
                }
            }
        },
    )
} catch (_: Exception) { null }

/**
 * Writes every field of a pro analysis; string lists go through toJsonArray, and adjustments and
 * replacements become arrays of objects. Null provider, model or requestId values drop their keys.
 */
private fun AiWorkoutAnalysisResult.toJsonObject(): JSONObject =
    JSONObject()
        .put("summary", summary)
        .put("loadAssessment", loadAssessment)
        .put("riskFlags", riskFlags.toJsonArray())
        .put("techniqueFocus", techniqueFocus.toJsonArray())
        .put("nextWorkoutFocus", nextWorkoutFocus.toJsonArray())
        .put("measurementRecommendations", measurementRecommendations.toJsonArray())
        .put("recoveryAdvice", recoveryAdvice.toJsonArray())
        .put(
            "nextSessionAdjustments",
            JSONArray().apply {
                // A null newWeightKg is left out here and read back as null.
                nextSessionAdjustments.forEach { adjustment ->
                    put(
                        JSONObject()
                            .put("exercise", adjustment.exercise)
                            .put("exerciseId", adjustment.exerciseId)
                            .put("exerciseSlug", adjustment.exerciseSlug)
                            .put("exerciseName", adjustment.exerciseName)
                            .put("action", adjustment.action)
                            .put("newWeightKg", adjustment.newWeightKg)
                            .put("reason", adjustment.reason),
                    )
                }
            },
        )
        .put(
            "exerciseReplacements",
            JSONArray().apply {
                exerciseReplacements.forEach { replacement ->
                    put(
                        JSONObject()
                            .put("fromExercise", replacement.fromExercise)
                            .put("toExercise", replacement.toExercise)
                            .put("reason", replacement.reason),
                    )
                }
            },
        )
        .put("explanation", explanation)
        .put("nextWorkoutPlan", nextWorkoutPlan)
        .put("provider", provider)
        .put("model", model)
        .put("requestId", requestId)
        .put("analyzedAtMillis", analyzedAtMillis)

/**
 * Reads a pro analysis leniently: missing strings become "", missing arrays become empty lists,
 * and blank provider, model and requestId become null. A non-object element inside either nested
 * array makes getJSONObject throw, which toWorkoutReport catches. A missing analyzedAtMillis takes
 * the current time, so parsing the same text twice can give different timestamps.
 */
private fun JSONObject.toAiWorkoutAnalysisResult(): AiWorkoutAnalysisResult =
    AiWorkoutAnalysisResult(
        summary = optString("summary"),
        loadAssessment = optString("loadAssessment"),
        riskFlags = optStringList("riskFlags"),
        nextSessionAdjustments = optJSONArray("nextSessionAdjustments")?.let { array ->
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                // optDouble returns NaN for a missing or non-numeric weight, which becomes null
                // here.
                AiSessionAdjustment(
                    exercise = item.optString("exercise"),
                    action = item.optString("action"),
                    newWeightKg = item.optDouble("newWeightKg").takeUnless { it.isNaN() }?.toFloat(),
                    reason = item.optString("reason"),
                    exerciseId = item.optString("exerciseId"),
                    exerciseSlug = item.optString("exerciseSlug"),
                    exerciseName = item.optString("exerciseName"),
                )
            }
        }.orEmpty(),
        techniqueFocus = optStringList("techniqueFocus"),
        nextWorkoutFocus = optStringList("nextWorkoutFocus"),
        measurementRecommendations = optStringList("measurementRecommendations"),
        recoveryAdvice = optStringList("recoveryAdvice"),
        exerciseReplacements = optJSONArray("exerciseReplacements")?.let { array ->
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                AiExerciseReplacement(
                    fromExercise = item.optString("fromExercise"),
                    toExercise = item.optString("toExercise"),
                    reason = item.optString("reason"),
                )
            }
        }.orEmpty(),
        explanation = optString("explanation"),
        nextWorkoutPlan = optString("nextWorkoutPlan"),
        provider = optString("provider").takeIf { it.isNotBlank() },
        model = optString("model").takeIf { it.isNotBlank() },
        requestId = optString("requestId").takeIf { it.isNotBlank() },
        analyzedAtMillis = optLong("analyzedAtMillis", System.currentTimeMillis()),
    )

/**
 * Writes a plan adaptation. The three change lists share toChangeArray, decision is stored by
 * name, and mutations become a JSONArray built from a list of objects.
 */
private fun AiPlanAdaptationRecord.toJsonObject(): JSONObject =
    JSONObject()
        .put("planSummary", planSummary)
        .put("readinessAssessment", readinessAssessment)
        .put("proposedChanges", proposedChanges.toChangeArray())
        .put("appliedChanges", appliedChanges.toChangeArray())
        .put("unappliedChanges", unappliedChanges.toChangeArray())
        .put("targetWorkoutId", targetWorkoutId)
        .put("applicationResult", applicationResult)
        .put("decision", decision.name)
        .put("actualAppliedMutationCount", actualAppliedMutationCount)
        .put(
            "mutations",
            mutations.map { mutation ->
                JSONObject()
                    .put("targetWorkoutId", mutation.targetWorkoutId)
                    .put("exerciseSlug", mutation.exerciseSlug)
                    .put("field", mutation.field)
                    .put("before", mutation.before)
                    .put("after", mutation.after)
                    .put("action", mutation.action)
                    .put("sourceRecommendation", mutation.sourceRecommendation)
                    .put("appliedAtMillis", mutation.appliedAtMillis)
                    .put("applicationStatus", mutation.applicationStatus)
                    .put("changeId", mutation.changeId)
            }.let { JSONArray(it) },
        )
        .put("analyzedAtMillis", analyzedAtMillis)

/**
 * Reads a plan adaptation without any required key: strings default to "", a blank targetWorkoutId
 * becomes null, a missing mutation applicationStatus becomes APPLIED, and an unknown or missing
 * decision becomes PENDING.
 */
private fun JSONObject.toAiPlanAdaptationRecord(): AiPlanAdaptationRecord {
    val proposed = optChangeList("proposedChanges")
    val applied = optChangeList("appliedChanges")
    val unapplied = optChangeList("unappliedChanges")
    // actualAppliedMutationCount uses the stored count when it is zero or more. Otherwise,
    // including when it is absent and the -1 default is read, it falls back to the size of the
    // mutations array. Example: no count and three mutations give 3, while no count and no array
    // give 0 through orZero.
    return AiPlanAdaptationRecord(
        planSummary = optString("planSummary"),
        readinessAssessment = optString("readinessAssessment"),
        proposedChanges = proposed,
        appliedChanges = applied,
        unappliedChanges = unapplied,
        targetWorkoutId = optString("targetWorkoutId").takeIf { it.isNotBlank() },
        applicationResult = optString("applicationResult"),
        mutations = optJSONArray("mutations")?.let { array ->
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                AiPlanMutation(
                    targetWorkoutId = item.optString("targetWorkoutId"),
                    exerciseSlug = item.optString("exerciseSlug"),
                    field = item.optString("field"),
                    before = item.optString("before"),
                    after = item.optString("after"),
                    action = item.optString("action"),
                    sourceRecommendation = item.optString("sourceRecommendation"),
                    appliedAtMillis = item.optLong("appliedAtMillis"),
                    applicationStatus = item.optString("applicationStatus", "APPLIED"),
                    changeId = item.optString("changeId"),
                )
            }
        }.orEmpty(),
        actualAppliedMutationCount = optInt("actualAppliedMutationCount", -1).takeIf { it >= 0 } ?: optJSONArray("mutations")?.length().orZero(),
        decision = runCatching { enumValueOf<AiPlanDecision>(optString("decision")) }
            .getOrDefault(AiPlanDecision.PENDING),
        analyzedAtMillis = optLong("analyzedAtMillis", System.currentTimeMillis()),
    )
}

/**
 * Turns the null length from a missing optJSONArray into zero.
 */
private fun Int?.orZero(): Int = this ?: 0

/**
 * Serializes structured changes. Nullable fields such as changeId, beforeValue or
 * automaticallyApplicable are dropped when null and come back as null through the optNullable
 * readers.
 */
private fun List<AiPlanStructuredChange>.toChangeArray(): JSONArray = JSONArray().apply {
    forEach { change ->
        put(
            JSONObject()
                .put("target", change.target)
                .put("action", change.action)
                .put("item", change.item)
                .put("exerciseId", change.exerciseId)
                .put("exerciseSlug", change.exerciseSlug)
                .put("changeId", change.changeId)
                .put("targetType", change.targetType)
                .put("exerciseName", change.exerciseName)
                .put("field", change.field)
                .put("beforeValue", change.beforeValue)
                .put("afterValue", change.afterValue)
                .put("deltaValue", change.deltaValue)
                .put("unit", change.unit)
                .put("automaticallyApplicable", change.automaticallyApplicable)
                .put("validationError", change.validationError)
                .put("recommendation", change.recommendation)
                .put("reason", change.reason)
                .put("priority", change.priority)
                .put("applicationStatus", change.applicationStatus),
        )
    }
}

/**
 * Rebuilds structured changes. Plain text fields default to "", while the optional fields use the
 * optNullable helpers so that an absent value stays null instead of becoming empty.
 */
private fun JSONObject.optChangeList(key: String): List<AiPlanStructuredChange> =
    optJSONArray(key)?.let { array ->
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            AiPlanStructuredChange(
                target = item.optString("target"),
                action = item.optString("action"),
                item = item.optString("item"),
                exerciseId = item.optString("exerciseId"),
                exerciseSlug = item.optString("exerciseSlug"),
                changeId = item.optNullableString("changeId"),
                targetType = item.optNullableString("targetType"),
                exerciseName = item.optNullableString("exerciseName"),
                field = item.optNullableString("field"),
                beforeValue = item.optNullableDouble("beforeValue"),
                afterValue = item.optNullableDouble("afterValue"),
                deltaValue = item.optNullableDouble("deltaValue"),
                unit = item.optNullableString("unit"),
                automaticallyApplicable = item.optNullableBoolean("automaticallyApplicable"),
                validationError = item.optNullableString("validationError"),
                recommendation = item.optString("recommendation"),
                reason = item.optString("reason"),
                priority = item.optString("priority"),
                applicationStatus = item.optString("applicationStatus"),
            )
        }
    }.orEmpty()

/**
 * Returns null for an absent key, a JSON null, or a blank string.
 */
private fun JSONObject.optNullableString(key: String): String? =
    if (!has(key) || isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

/**
 * optDouble yields NaN for text that is not a number, so such a value reads as null, just like an
 * absent one.
 */
private fun JSONObject.optNullableDouble(key: String): Double? =
    if (!has(key) || isNull(key)) null else optDouble(key).takeUnless(Double::isNaN)

/**
 * A present value that optBoolean cannot read as a boolean comes back as false, not null.
 */
private fun JSONObject.optNullableBoolean(key: String): Boolean? =
    if (!has(key) || isNull(key)) null else optBoolean(key)

/**
 * Writes the strings in order with blank ones included, although optStringList drops blanks when
 * reading them back.
 */
private fun List<String>.toJsonArray(): JSONArray = JSONArray().also { array ->
    forEach(array::put)
}
/**
 * A missing array gives an empty list. Each element is read with optString, and blank entries are
 * removed.
 */
private fun JSONObject.optStringList(key: String): List<String> =
    optJSONArray(key)?.let { array ->
        (0 until array.length()).map(array::optString).filter { it.isNotBlank() }
    }.orEmpty()
