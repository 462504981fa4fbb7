/*
 * Writes the goals matrix JSON as given, with no blank check, unlike the nullable setters.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setGoalsMatrixJson(json: String) {
    this[UserPreferences.KEY_GOALS_MATRIX] = json
}
