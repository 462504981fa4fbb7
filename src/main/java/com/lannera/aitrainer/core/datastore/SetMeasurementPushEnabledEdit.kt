/*
 * Turns measurement push reminders on or off by writing the flag into a preferences edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setMeasurementPushEnabledEdit(
    preferences: MutablePreferences,
    enabled: Boolean,
) {
    preferences[UserPreferences.KEY_MEASUREMENT_PUSH] = enabled
}
