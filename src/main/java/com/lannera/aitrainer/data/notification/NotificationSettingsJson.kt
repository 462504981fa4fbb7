/*
 * Converts NotificationSettings to and from a flat JSON string by hand, and toJson and parse must
 * agree on that exact compact text.
 */
package com.lannera.aitrainer.data.notification

import com.lannera.aitrainer.domain.repository.NotificationSettings

internal object NotificationSettingsJson {
    fun parse(raw: String?): NotificationSettings {
        // Null or blank input yields defaults.
        if (raw.isNullOrBlank()) return NotificationSettings()
        return try {
            // These are exact substring checks, so a space after the colon reads as false.
            val workout = raw.contains("\"workout\":true")
            val permission = raw.contains("\"perm\":true")
            val intervalMatch = Regex("\"interval\":(\\d+)").find(raw)
            // If there is no interval key, the value falls back to 14. "interval":30 gives 30.
            val interval = intervalMatch?.groupValues?.get(1)?.toInt() ?: 14
            NotificationSettings(
                workoutRemindersEnabled = workout,
                measurementIntervalDays = interval,
                permissionGranted = permission,
            )
        } catch (e: Exception) {
            // An interval that is too large for Int makes toInt throw, and the result is then
            // defaults.
            NotificationSettings()
        }
    }

    fun toJson(s: NotificationSettings): String =
        """{"workout":${s.workoutRemindersEnabled},"interval":${s.measurementIntervalDays},"perm":${s.permissionGranted}}"""
}
