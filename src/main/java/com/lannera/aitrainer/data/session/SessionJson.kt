/*
 * Converts a WorkoutSession to a JSON string and back again. toJson writes the session-level
 * fields, then one object per exercise holding its plan, set logs, optional feedback and media
 * list. toWorkoutSession reads the same key names, so renaming a key on one side needs the
 * matching change on the other. Nullable values are left out of the JSON rather than written as
 * JSON null, and the reader turns missing keys back into null or defaults. Any parse failure
 * yields null rather than a partial session.
 */
package com.lannera.aitrainer.data.session

import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.ExerciseFeedback
import com.lannera.aitrainer.domain.model.ExerciseMediaAttachment
import com.lannera.aitrainer.domain.model.ExerciseMediaType
import com.lannera.aitrainer.domain.model.ExtraMuscleInvolvement
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.LoadFeltLocation
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Some stored keys differ from the property names: startedAt for startedAtMillis, plannedWeight
 * for plannedWeightKg, and path for localPath. The parser below depends on exactly these key
 * names.
 */
fun WorkoutSession.toJson(): String {
    val root = JSONObject()
    root.put("id", id)
    root.put("planId", planId)
    root.put("title", title)
    // Enums are stored by constant name. Renaming a constant makes sessions stored before the
    // rename fail to parse, except for place, which falls back to GYM.
    root.put("status", status.name)
    // When this or any other nullable value is null, org.json's put removes the key instead of
    // writing a JSON null. The reader treats the missing key as null.
    root.put("startedAt", startedAtMillis)
    root.put("finishedAt", finishedAtMillis)
    root.put("aiSummary", aiSummary)
    root.put("currentExerciseIndex", currentExerciseIndex)
    // The reader drops blank entries from both order lists.
    root.put("originalExerciseOrder", JSONArray(originalExerciseOrder))
    root.put("completedExerciseOrder", JSONArray(completedExerciseOrder))
    root.put("restTargetEndAtMillis", restTargetEndAtMillis)
    root.put("restExerciseId", restExerciseId)
    root.put("restCompletedSetIndex", restCompletedSetIndex)
    root.put("restStartedAtMillis", restStartedAtMillis)
    root.put("restDurationSec", restDurationSec)
    val exercisesArray = JSONArray()
    exercises.forEach { exercise ->
        val exerciseObj = JSONObject()
        exerciseObj.put("id", exercise.exercise.id)
        exerciseObj.put("slug", exercise.exercise.slug)
        exerciseObj.put("name", exercise.exercise.name)
        exerciseObj.put("targetMuscle", exercise.exercise.targetMuscle)
        exerciseObj.put("plannedSets", exercise.exercise.plannedSets)
        exerciseObj.put("plannedReps", exercise.exercise.plannedReps)
        exerciseObj.put("plannedWeight", exercise.exercise.plannedWeightKg)
        exerciseObj.put("restSec", exercise.exercise.restSec)
        exerciseObj.put("place", exercise.exercise.place.name)
        exerciseObj.put("techniqueTip", exercise.exercise.techniqueTip)
        exerciseObj.put("closed", exercise.closed)
        val setsArray = JSONArray()
        exercise.sets.forEach { set ->
            setsArray.put(
                JSONObject().apply {
                    put("id", set.id)
                    put("setNumber", set.setNumber)
                    put("plannedReps", set.plannedReps)
                    put("plannedWeight", set.plannedWeightKg)
                    put("actualReps", set.actualReps)
                    put("actualWeight", set.actualWeightKg)
                    put("rpe", set.rpe)
                    put("pain", set.pain)
                    put("completed", set.completed)
                },
            )
        }
        exerciseObj.put("sets", setsArray)
        // Feedback is written only when present. On read, every one of its enum names must match a
        // constant, or the whole session fails to parse.
        exercise.feedback?.let { feedback ->
            exerciseObj.put(
                "feedback",
                JSONObject().apply {
                    put("loadLocation", feedback.loadLocation.name)
                    put("extraMuscles", feedback.extraMuscles.name)
                    put("pain", feedback.pain)
                    put("fatigue", feedback.fatigue.name)
                    put("comment", feedback.comment)
                    put("note", feedback.note)
                },
            )
        }
        // The media key is omitted for an empty list, and the reader maps a missing key back to an
        // empty list.
        if (exercise.mediaAttachments.isNotEmpty()) {
            val mediaArray = JSONArray()
            exercise.mediaAttachments.forEach { media ->
                mediaArray.put(
                    JSONObject().apply {
                        put("id", media.id)
                        put("type", media.type.name)
                        put("path", media.localPath)
                        put("durationSec", media.durationSec)
                    },
                )
            }
            exerciseObj.put("media", mediaArray)
        }
        exercisesArray.put(exerciseObj)
    }
    root.put("exercises", exercisesArray)
    return root.toString()
}

/** Parses a stored session; returns null when the JSON is malformed or incomplete. */
fun String.toWorkoutSession(): WorkoutSession? = try {
    // Required keys are read with get* calls, which throw when the key is absent or has the wrong
    // type. The catch at the end turns any such throw into a null session.
    val root = JSONObject(this)
    val exercises = root.getJSONArray("exercises").let { array ->
        (0 until array.length()).map { index ->
            val obj = array.getJSONObject(index)
            // optDouble returns NaN when plannedWeight is absent, and takeIf maps that NaN to
            // null. A missing or blank id falls back to the slug, which matches stableOrderKey
            // below.
            val exercise = PlannedExercise(
                id = obj.optString("id").ifBlank { obj.getString("slug") },
                slug = obj.getString("slug"),
                name = obj.getString("name"),
                targetMuscle = obj.getString("targetMuscle"),
                plannedSets = obj.getInt("plannedSets"),
                plannedReps = obj.getString("plannedReps"),
                plannedWeightKg = obj.optDouble("plannedWeight").takeIf { !it.isNaN() }?.toFloat(),
                restSec = obj.getInt("restSec"),
                techniqueTip = obj.getString("techniqueTip"),
                place = runCatching {
                    // An unknown or missing place name falls back to GYM instead of failing the
                    // parse.
                    TrainingPlace.valueOf(obj.optString("place", TrainingPlace.GYM.name))
                }.getOrDefault(TrainingPlace.GYM),
            )
            val setsArray = obj.getJSONArray("sets")
            val sets = (0 until setsArray.length()).map { setIndex ->
                val setObj = setsArray.getJSONObject(setIndex)
                // actualReps and rpe are null unless the key exists with a non-null value. pain
                // and completed default to false when absent.
                WorkoutSetLog(
                    id = setObj.getString("id"),
                    setNumber = setObj.getInt("setNumber"),
                    plannedReps = setObj.getInt("plannedReps"),
                    plannedWeightKg = setObj.optDouble("plannedWeight").takeIf { !it.isNaN() }?.toFloat(),
                    actualReps = if (setObj.has("actualReps") && !setObj.isNull("actualReps")) {
                        setObj.optInt("actualReps")
                    } else {
                        null
                    },
                    actualWeightKg = setObj.optDouble("actualWeight").takeIf { !it.isNaN() }?.toFloat(),
                    rpe = if (setObj.has("rpe") && !setObj.isNull("rpe")) setObj.optInt("rpe") else null,
                    pain = setObj.optBoolean("pain"),
                    completed = setObj.optBoolean("completed"),
                )
            }
            val feedbackObj = obj.optJSONObject("feedback")
            val feedback = feedbackObj?.let {
                // valueOf throws IllegalArgumentException on an unknown name, unlike the place
                // lookup above. One bad feedback entry therefore discards the whole session
                // through the outer catch.
                ExerciseFeedback(
                    loadLocation = LoadFeltLocation.valueOf(it.getString("loadLocation")),
                    extraMuscles = ExtraMuscleInvolvement.valueOf(it.getString("extraMuscles")),
                    pain = it.optBoolean("pain"),
                    fatigue = FeedbackFatigue.valueOf(it.getString("fatigue")),
                    comment = it.optString("comment", ""),
                    note = it.optString("note", ""),
                )
            }
            val mediaArray = obj.optJSONArray("media")
            val media = if (mediaArray != null) {
                (0 until mediaArray.length()).map { mediaIndex ->
                    val mediaObj = mediaArray.getJSONObject(mediaIndex)
                    // durationSec is null only when its key is missing. Because toJson drops null
                    // values, this is how a null duration round-trips.
                    ExerciseMediaAttachment(
                        id = mediaObj.getString("id"),
                        type = ExerciseMediaType.valueOf(mediaObj.getString("type")),
                        localPath = mediaObj.getString("path"),
                        durationSec = if (mediaObj.has("durationSec")) {
                            mediaObj.optInt("durationSec")
                        } else {
                            null
                        },
                    )
                }
            } else {
                emptyList()
            }
            // closed defaults to false when the key is absent.
            ActiveExercise(
                exercise = exercise,
                sets = sets,
                feedback = feedback,
                mediaAttachments = media,
                closed = obj.optBoolean("closed", false),
            )
        }
    }
    // planId, restExerciseId and aiSummary become null when missing or blank. currentExerciseIndex
    // is clamped to a valid index: a stored 7 with 3 exercises becomes 2. With no exercises,
    // lastIndex is -1 and is raised to 0, so the index is 0.
    WorkoutSession(
        id = root.getString("id"),
        planId = root.optString("planId").takeIf { it.isNotBlank() },
        title = root.getString("title"),
        status = SessionStatus.valueOf(root.getString("status")),
        startedAtMillis = if (root.has("startedAt") && !root.isNull("startedAt")) {
            root.optLong("startedAt")
        } else {
            null
        },
        finishedAtMillis = if (root.has("finishedAt") && !root.isNull("finishedAt")) {
            root.optLong("finishedAt")
        } else {
            null
        },
        exercises = exercises,
        // Older sessions without a stored order fall back to the exercises' own order.
        originalExerciseOrder = root.optJSONArray("originalExerciseOrder")
            ?.toStringList()
            .orEmpty()
            .ifEmpty { exercises.map(ActiveExercise::stableOrderKey) },
        completedExerciseOrder = root.optJSONArray("completedExerciseOrder")?.toStringList().orEmpty(),
        currentExerciseIndex = root.optInt("currentExerciseIndex", 0).coerceIn(
            0,
            exercises.lastIndex.coerceAtLeast(0),
        ),
        restTargetEndAtMillis = if (root.has("restTargetEndAtMillis") && !root.isNull("restTargetEndAtMillis")) {
            // Each rest-timer field is restored on its own. A partially written rest state comes
            // back partially set rather than being rejected.
            root.optLong("restTargetEndAtMillis")
        } else {
            null
        },
        restExerciseId = root.optString("restExerciseId").takeIf { it.isNotBlank() },
        restCompletedSetIndex = if (
            root.has("restCompletedSetIndex") && !root.isNull("restCompletedSetIndex")
        ) {
            root.optInt("restCompletedSetIndex")
        } else {
            null
        },
        restStartedAtMillis = if (root.has("restStartedAtMillis") && !root.isNull("restStartedAtMillis")) {
            root.optLong("restStartedAtMillis")
        } else {
            null
        },
        restDurationSec = if (root.has("restDurationSec") && !root.isNull("restDurationSec")) {
            root.optInt("restDurationSec")
        } else {
            null
        },
        aiSummary = root.optString("aiSummary").takeIf { it.isNotBlank() },
    )
} catch (e: Exception) {
    // Catches both JSONException from missing or mistyped keys and IllegalArgumentException from
    // enum lookups.
    null
}

/**
 * Skips blank entries, so the result can be shorter than the array. An array holding only blanks
 * gives an empty list, which triggers the exercise-order fallback in toWorkoutSession.
 */
private fun JSONArray.toStringList(): List<String> =
    (0 until length()).mapNotNull { index ->
        optString(index).takeIf { it.isNotBlank() }
    }

/**
 * Key used to rebuild originalExerciseOrder when none was stored: the exercise id, or the slug
 * when the id is blank.
 */
private fun ActiveExercise.stableOrderKey(): String =
    exercise.id.ifBlank { exercise.slug }
