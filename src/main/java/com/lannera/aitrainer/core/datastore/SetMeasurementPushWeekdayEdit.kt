/*
 * Stores the measurement reminder weekday as an ISO day number.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setMeasurementPushWeekdayEdit(
    preferences: MutablePreferences,
    isoDay: Int,
) {
    // The day is clamped to 1..7, so 0 saves 1 and 9 saves 7.
    preferences[UserPreferences.KEY_MEASUREMENT_PUSH_WEEKDAY] = isoDay.coerceIn(1, 7)
}
