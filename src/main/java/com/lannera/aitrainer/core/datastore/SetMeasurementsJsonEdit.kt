/*
 * Stores the measurements as one JSON string, replacing the whole previously saved value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setMeasurementsJsonEdit(
    preferences: MutablePreferences,
    json: String,
) {
    preferences[UserPreferences.KEY_MEASUREMENTS] = json
}
