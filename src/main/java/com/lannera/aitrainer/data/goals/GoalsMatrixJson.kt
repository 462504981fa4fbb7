/*
 * Serializes a GoalsMatrix to JSON with an optional "primary" object and a "secondary" array, and
 * parses it back leniently: bad entries are dropped, and an unparseable string gives an empty
 * matrix.
 */
package com.lannera.aitrainer.data.goals

import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

fun GoalsMatrix.toJson(): String {
    val obj = JSONObject()
    if (primary != null) {
        obj.put("primary", primary.toJsonObject())
    }
    val arr = JSONArray()
    // At most two secondary goals are written, so any extra ones are lost on a round trip.
    secondary.take(2).forEach { arr.put(it.toJsonObject()) }
    obj.put("secondary", arr)
    return obj.toString()
}

fun String.toGoalsMatrix(): GoalsMatrix {
    return try {
        val obj = JSONObject(this)
        val p = obj.optJSONObject("primary")?.toStructuredGoal()
        val arr = obj.optJSONArray("secondary") ?: JSONArray()
        val s = (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.toStructuredGoal()
        }
        GoalsMatrix(primary = p, secondary = s)
    } catch (_: Exception) {
        GoalsMatrix()
    }
}

private fun StructuredGoalEntry.toJsonObject(): JSONObject {
    val o = JSONObject()
    o.put("id", id)
    o.put("goalType", goalType.name)
    val g = JSONArray()
    muscleGroups.forEach { g.put(it) }
    o.put("muscleGroups", g)
    return o
}

private fun JSONObject.toStructuredGoal(): StructuredGoalEntry? {
    return try {
        // An unknown goalType name or a missing muscleGroups array throws here, and this entry
        // becomes null.
        val type = GoalType.valueOf(getString("goalType"))
        val mg = getJSONArray("muscleGroups")
        val groups = (0 until mg.length()).map { mg.getString(it) }
        // A missing id gets a fresh random UUID, so the same stored entry parsed twice yields
        // different ids.
        StructuredGoalEntry(
            id = optString("id", UUID.randomUUID().toString()),
            goalType = type,
            muscleGroups = groups
        )
    } catch (_: Exception) {
        null
    }
}
