/*
 * Edit transform that stores the tips JSON string that TipsCollector forwards, replacing earlier
 * tips.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTipsJsonEdit(
    private val json: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_TIPS] = json
    }
}
