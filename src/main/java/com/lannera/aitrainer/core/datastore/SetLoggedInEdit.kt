/*
 * Stores the logged-in flag under UserPreferences.KEY_LOGGED_IN in a caller-supplied preferences
 * edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setLoggedInEdit(
    preferences: MutablePreferences,
    value: Boolean,
) {
    preferences[UserPreferences.KEY_LOGGED_IN] = value
}
