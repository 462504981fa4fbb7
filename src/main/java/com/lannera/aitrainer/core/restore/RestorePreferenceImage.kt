/*
 * Converts DataStore preferences to and from a versioned JSON image. Its entries object holds
 * exactly one value, or JSON null, for each known preference key. capture reads live preferences
 * into an image. archive builds an image from a backup's preferences section and checks it against
 * the profile. validate checks the format, the key set and the value types, and replace writes a
 * validated image into mutable preferences. A null entry means the preference is removed.
 */
package com.lannera.aitrainer.core.restore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.lannera.aitrainer.data.plan.toWorkoutPlan
import org.json.JSONArray
import org.json.JSONObject

object RestorePreferenceImage {
    // external: field name in the archive; name: preference key; type: 'b' boolean, 's' string, 'i' int
    private data class Key(val external: String, val name: String, val type: Char)

    /**
     * Every method uses this fixed key table, so adding a preference here changes the required key
     * set, and older images without that key then fail validate.
     */
    private val keys = listOf(
        Key("onboardingDone", "onboarding_done", 'b'),
        Key("theme", "theme", 's'),
        Key("language", "language", 's'),
        Key("menuType", "menu_navigation_type", 's'),
        Key("goalsMatrixJson", "goals_matrix", 's'),
        Key("planJson", "workout_plan", 's'),
        Key("tipsJson", "ai_tips", 's'),
        Key("scheduleJson", "weekly_schedule", 's'),
        Key("measurementsJson", "measurements_json", 's'),
        Key("notificationSettingsJson", "notification_settings", 's'),
        Key("profilePhotoUri", "profile_photo_uri", 's'),
        Key("backupFrequency", "backup_frequency", 's'),
        Key("backupAutoEnabled", "backup_auto_enabled", 'b'),
        Key("backupDestination", "backup_destination", 's'),
        Key("measurementReminderFrequency", "measurement_reminder_frequency", 's'),
        Key("measurementPushEnabled", "measurement_push_enabled", 'b'),
        Key("measurementPushHour", "measurement_push_hour", 'i'),
        Key("measurementPushMinute", "measurement_push_minute", 'i'),
        Key("measurementPushWeekday", "measurement_push_weekday", 'i'),
        Key("energyReserveJson", "energy_reserve_json", 's'),
    )

    fun capture(preferences: Preferences): JSONObject {
        /**
         * Values are matched by name only, so a stored value of the wrong type is copied unchanged
         * and only rejected later by validate.
         */
        val values = preferences.asMap().mapKeys { (key, _) -> key.name }
        return JSONObject().put("format", 1).put("entries", JSONObject().apply {
            // Preferences outside the table are dropped and absent ones become JSON null, so each
            // captured image lists every table key.
            keys.forEach { put(it.name, values[it.name] ?: JSONObject.NULL) }
        })
    }

    fun validate(image: JSONObject) {
        require(image.getInt("format") == 1)
        val entries = image.getJSONObject("entries")
        // The entry names must equal the table's names exactly; an extra key or a missing key both
        // fail.
        require(entries.keys().asSequence().toSet() == keys.map { it.name }.toSet())
        keys.forEach { key ->
            val value = entries.get(key.name)
            // Null passes for any type, but int entries must already be Int, so a number parsed as
            // a Long or Double is rejected.
            if (value != JSONObject.NULL && when (key.type) {
                    'b' -> value !is Boolean
                    's' -> value !is String
                    else -> value !is Int
                }
            ) {
                throw IllegalArgumentException("Failed requirement.")
            }
        }
    }

    fun archive(root: JSONObject): JSONObject {
        val preferences = root.getJSONObject("preferences")
        val archive = JSONObject().apply {
            keys.forEach { key ->
                put(key.name, preferences.opt(key.external) ?: JSONObject.NULL)
            }
        }
        // A missing onboarding flag is taken from the profile; getBoolean throws if the profile
        // exists but has no onboardingCompleted.
        if (archive.isNull("onboarding_done")) {
            archive.put("onboarding_done", root.optJSONObject("profile")?.getBoolean("onboardingCompleted") == true)
        }
        // The flag may be true only when the profile also says onboarding is completed.
        require(
            !archive.getBoolean("onboarding_done") ||
                root.optJSONObject("profile")?.optBoolean("onboardingCompleted") == true,
        )
        // image holds the same archive object, so the normalization below also changes what image
        // returns.
        val image = JSONObject().put("format", 1).put("entries", archive)
        mapOf(
            "theme" to setOf("LIGHT", "DARK", "SYSTEM"),
            "language" to setOf("RU", "EN", "SYSTEM"),
            "backup_destination" to setOf("DEVICE", "GOOGLE_DRIVE"),
            "backup_frequency" to setOf("OFF", "DAILY", "WEEKLY", "AFTER_WORKOUT"),
        ).forEach { (key, allowed) ->
            require(archive.isNull(key) || archive.getString(key) in allowed)
        }
        // JSON-bearing entries end up stored as strings; objects or arrays found in the archive
        // are serialized first.
        listOf("goals_matrix", "workout_plan", "notification_settings", "energy_reserve_json").forEach {
            normalizeJson(archive, it, array = false)
        }
        listOf("weekly_schedule", "ai_tips", "measurements_json").forEach {
            normalizeJson(archive, it, array = true)
        }
        // Runs after normalization because a nested JSONObject value would otherwise fail the
        // string type check.
        validate(image)
        if (!archive.isNull("workout_plan")) {
            // The plan text must also convert to a workout plan; a null result rejects the
            // archive.
            val plan = archive.getString("workout_plan").toWorkoutPlan()
            require(plan != null)
        }
        // If onboarding is completed and muscleGoals is non-empty, a workout plan is required;
        // getJSONArray throws if muscleGoals is missing in that case.
        require(
            root.optJSONObject("profile")?.optBoolean("onboardingCompleted") != true ||
                root.getJSONArray("muscleGoals").length() == 0 ||
                !archive.isNull("workout_plan"),
        )
        return image
    }

    /**
     * Accepts a string, object or array and stores it as text once it parses as the expected kind;
     * an object {"a":1} is stored as the string {"a":1}. Blank text or the literal null clears the
     * entry.
     */
    private fun normalizeJson(entries: JSONObject, name: String, array: Boolean) {
        if (entries.isNull(name)) return
        val raw = when (val value = entries.get(name)) {
            is String -> value
            is JSONObject, is JSONArray -> value.toString()
            else -> error("invalid_json_type")
        }
        if (raw.isBlank() || raw.trim() == "null") {
            entries.put(name, JSONObject.NULL)
            return
        }
        // Parsed only so that malformed text throws; the result is discarded and the original
        // string is kept.
        if (array) JSONArray(raw) else JSONObject(raw)
        entries.put(name, raw)
    }

    fun replace(preferences: MutablePreferences, image: JSONObject) {
        // Validating before any write means a bad image leaves the preferences untouched.
        validate(image)
        val entries = image.getJSONObject("entries")
        keys.forEach { key ->
            when (key.type) {
                'b' -> {
                    val typed = booleanPreferencesKey(key.name)
                    if (entries.isNull(key.name)) preferences.remove(typed)
                    else preferences[typed] = entries.getBoolean(key.name)
                }
                's' -> {
                    val typed = stringPreferencesKey(key.name)
                    if (entries.isNull(key.name)) preferences.remove(typed)
                    else preferences[typed] = entries.getString(key.name)
                }
                else -> {
                    // Any type other than 'b' or 's' is written as an int key.
                    val typed = intPreferencesKey(key.name)
                    if (entries.isNull(key.name)) preferences.remove(typed)
                    else preferences[typed] = entries.getInt(key.name)
                }
            }
        }
    }
}
