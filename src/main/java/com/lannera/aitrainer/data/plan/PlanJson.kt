/*
 * Converts workout plans and AI tips to and from JSON strings with org.json. Writing walks the
 * plan, its workouts and each workout's two exercise lists. Reading mirrors that shape and fills
 * defaults for missing optional keys, but a missing required key or a bad value gives a null plan
 * or an empty tip list. A workout's place is resolved first and then passed down as the fallback
 * place for its exercises.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutPlan

import java.time.LocalDate

import org.json.JSONArray
import org.json.JSONObject

internal fun WorkoutPlan.toJson(): String = JSONObject().apply {
    put("id", id); put("title", title); put("weekStart", weekStart.toString())
    put("explanation", explanation)
    put("workouts", JSONArray().apply {
        workouts.forEach { w ->
            put(JSONObject().apply {
                put("id", w.id); put("dayLabel", w.dayLabel); put("title", w.title)
                put("durationMin", w.durationMin); put("goal", w.goal); put("place", w.place.name)
                put("status", w.status)
                // An empty list is not written at all; the reader maps the absent key back to an
                // empty list.
                if (w.priorityMuscles.isNotEmpty()) {
                    put("priorityMuscles", JSONArray().apply { w.priorityMuscles.forEach { put(it) } })
                }
                put("exercises", w.exercises.toExerciseArray())
                put("exerciseHistory", w.exerciseHistory.toExerciseArray())
            })
        }
    })
}.toString()

/**
 * Any exception, such as a missing title, weekStart, durationMin or exercise slug, discards the
 * whole plan and returns null.
 */
internal fun String.toWorkoutPlan(): WorkoutPlan? = try {
    val obj = JSONObject(this)
    val workoutsArr = obj.getJSONArray("workouts")
    WorkoutPlan(
        id = obj.optString("id"), title = obj.getString("title"),
        weekStart = LocalDate.parse(obj.getString("weekStart")),
        explanation = obj.optString("explanation"),
        workouts = (0 until workoutsArr.length()).map { i ->
            val w = workoutsArr.getJSONObject(i)
            val exArr = w.getJSONArray("exercises")
            // A missing place reads as GYM. Only a name that is present but unknown falls back to
            // guessing from the title.
            val place = runCatching { TrainingPlace.valueOf(w.optString("place", "GYM")) }
                .getOrElse { inferPlaceFromTitle(w.optString("title", "")) }
            ScheduledWorkout(
                id = w.optString("id"), dayLabel = w.optString("dayLabel"),
                title = w.optString("title"), durationMin = w.getInt("durationMin"),
                goal = w.optString("goal"),
                exercises = exArr.toPlannedExercises(place),
                place = place, status = w.optString("status", "scheduled"),
                priorityMuscles = w.optJSONArray("priorityMuscles")
                    ?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    ?: emptyList(),
                exerciseHistory = w.optJSONArray("exerciseHistory")?.toPlannedExercises(place).orEmpty(),
            )
        },
    )
} catch (e: Exception) {
    null
}

private fun List<PlannedExercise>.toExerciseArray(): JSONArray = JSONArray().apply {
    forEach { ex ->
        put(JSONObject()
            .put("id", ex.id)
            .put("slug", ex.slug)
            .put("name", ex.name)
            .put("targetMuscle", ex.targetMuscle)
            .put("plannedSets", ex.plannedSets)
            .put("plannedReps", ex.plannedReps)
            .put("plannedWeightKg", ex.plannedWeightKg)
            .put("restSec", ex.restSec)
            .put("place", ex.place.name)
            .put("techniqueTip", ex.techniqueTip))
    }
}

private fun JSONArray.toPlannedExercises(place: TrainingPlace): List<PlannedExercise> =
    (0 until length()).map { j ->
        val e = getJSONObject(j)
        PlannedExercise(
            id = e.optString("id"),
            slug = e.getString("slug"),
            name = e.optString("name"),
            targetMuscle = e.getString("targetMuscle"),
            plannedSets = e.getInt("plannedSets"),
            plannedReps = e.getString("plannedReps"),
            plannedWeightKg = if (e.isNull("plannedWeightKg")) null else e.optDouble("plannedWeightKg").toFloat(),
            restSec = e.getInt("restSec"),
            techniqueTip = e.optString("techniqueTip"),
            place = runCatching { TrainingPlace.valueOf(e.optString("place", place.name)) }.getOrDefault(place),
        )
    }

/**
 * Reads the text after the first " · ". For example, "Legs · Home" gives "home" and so HOME. With
 * no separator or no known word the result is GYM, and gym words are checked before home and
 * outdoor words.
 */
private fun inferPlaceFromTitle(title: String): TrainingPlace {
    val suffix = title.substringAfter(" · ", "").lowercase()
    return when {
        "зал" in suffix || "gym" in suffix -> TrainingPlace.GYM
        "дом" in suffix || "home" in suffix -> TrainingPlace.HOME
        "улиц" in suffix || "outdoor" in suffix -> TrainingPlace.OUTDOOR
        else -> TrainingPlace.GYM
    }
}

internal fun List<AiTip>.toTipsJson(): String = JSONArray().apply {
    forEach { tip -> put(JSONObject().put("text", tip.text).put("explanation", tip.explanation)) }
}.toString()

/**
 * Malformed JSON, or any tip without text, drops every tip, not just the bad one.
 */
internal fun String.toAiTips(): List<AiTip> = try {
    val arr = JSONArray(this)
    (0 until arr.length()).map { i ->
        val obj = arr.getJSONObject(i)
        AiTip(obj.getString("text"), obj.optString("explanation"))
    }
} catch (e: Exception) {
    emptyList()
}
