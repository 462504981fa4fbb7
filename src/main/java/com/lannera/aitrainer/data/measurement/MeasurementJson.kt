/*
 * Converts measurement entries to a JSON array string and back, each entry being an object whose
 * nested fields map is keyed by the field's enum name. The two methods round-trip: parseList reads
 * exactly the keys toJson writes.
 */
package com.lannera.aitrainer.data.measurement

import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField
import org.json.JSONArray
import org.json.JSONObject

/** JSON (de)serialization for measurement entry payloads. */
object MeasurementJson {

    fun toJson(entries: List<MeasurementEntry>): String {
        val array = JSONArray()
        entries.forEach { entry ->
            array.put(JSONObject().apply {
                put("id", entry.id)
                put("recordedAt", entry.recordedAtMillis)
                put("notes", entry.notes)
                put("photoAllowed", entry.photoAllowed)
                val fields = JSONObject()
                // Keys are enum constant names, so renaming a MeasurementField constant makes
                // stored values unreadable; Float values are widened to Double for JSON.
                entry.fields.forEach { (field, value) -> fields.put(field.name, value.toDouble()) }
                put("fields", fields)
            })
        }
        return array.toString()
    }

    fun parseList(json: String): List<MeasurementEntry> {
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val obj = array.getJSONObject(index)
                val fieldsObj = obj.optJSONObject("fields") ?: JSONObject()
                // Iterating the enum rather than the JSON keys silently drops any key that matches
                // no current field.
                val fields = MeasurementField.entries
                    .filter { fieldsObj.has(it.name) }
                    .associateWith { fieldsObj.getDouble(it.name).toFloat() }
                MeasurementEntry(
                    id = obj.getString("id"),
                    recordedAtMillis = obj.getLong("recordedAt"),
                    fields = fields,
                    notes = obj.optString("notes", ""),
                    photoAllowed = obj.optBoolean("photoAllowed"),
                )
            }
        } catch (exception: Exception) {
            // Any failure, such as a missing id or recordedAt or a non-numeric field value,
            // discards the whole list rather than only the bad entry.
            emptyList()
        }
    }
}
