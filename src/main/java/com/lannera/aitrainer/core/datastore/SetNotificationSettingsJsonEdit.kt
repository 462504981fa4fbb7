/*
 * Stores notification settings as one JSON string, overwriting the previous value entirely.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setNotificationSettingsJsonEdit(
    preferences: MutablePreferences,
    json: String,
) {
    preferences[UserPreferences.KEY_NOTIFICATIONS] = json
}
