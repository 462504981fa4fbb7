/*
 * Converts a weekly schedule to and from a JSON array of slot objects and resizes it. It also
 * applies the schedule to a workout plan by copying or cycling workouts onto each slot.
 */
@file:JvmName("WeeklyScheduleKt")

package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutPlan
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

fun WeeklySchedule.toJson(): String {
    val array = JSONArray()
    slots.forEach { slot ->
        array.put(JSONObject().put("durationMin", slot.durationMin).put("place", slot.place.name))
    }
    return array.toString()
}

/**
 * Any parse failure, including an unknown place name, yields the default one-slot schedule. An
 * empty array becomes a single default slot.
 */
fun String.toWeeklySchedule(): WeeklySchedule = try {
    val array = JSONArray(this)
    val slots = (0 until array.length()).map { index ->
        val item = array.getJSONObject(index)
        WorkoutSlot(
            durationMin = item.optInt("durationMin", 30),
            place = TrainingPlace.valueOf(item.optString("place", TrainingPlace.GYM.name)),
        )
    }.ifEmpty { listOf(WorkoutSlot()) }
    WeeklySchedule(slots)
} catch (e: Exception) { WeeklySchedule() }

fun WeeklySchedule.withCount(count: Int): WeeklySchedule {
    // The count is clamped to 1..7. For example, 9 pads or trims the list to 7 slots, and added
    // slots use the 30-minute gym default.
    val next = count.coerceIn(1, 7)
    val slots = slots.toMutableList()
    while (slots.size < next) slots += WorkoutSlot()
    while (slots.size > next) slots.removeAt(slots.lastIndex)
    return copy(slots = slots)
}

fun WorkoutPlan.reconcileWithSchedule(
    schedule: WeeklySchedule,
    createWorkoutId: () -> String = { UUID.randomUUID().toString() },
): WorkoutPlan {
    if (workouts.isEmpty()) return this
    return copy(
        workouts = schedule.slots.mapIndexed { index, slot ->
            val isPersisted = index < workouts.size
            // Slots past the existing workouts copy workout index % size with a new id and status
            // "scheduled".
            val source = workouts.getOrNull(index) ?: workouts[index % workouts.size]
            source.copy(
                id = if (isPersisted) source.id else createWorkoutId(),
                durationMin = slot.durationMin,
                place = slot.place,
                status = if (isPersisted) source.status else "scheduled",
            )
        },
    )
}
