/*
 * Stores the measurement reminder time as two integer entries, hour and minute, written within the
 * same preferences edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setMeasurementPushTimeEdit(
    preferences: MutablePreferences,
    hour: Int,
    minute: Int,
) {
    preferences[UserPreferences.KEY_MEASUREMENT_PUSH_HOUR] = hour
    preferences[UserPreferences.KEY_MEASUREMENT_PUSH_MINUTE] = minute
}
