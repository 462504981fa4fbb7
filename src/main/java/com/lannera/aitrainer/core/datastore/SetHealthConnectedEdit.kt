/*
 * Stores the health-connection flag under UserPreferences.KEY_HEALTH inside a caller-supplied
 * preferences edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setHealthConnectedEdit(
    preferences: MutablePreferences,
    value: Boolean,
) {
    preferences[UserPreferences.KEY_HEALTH] = value
}
