/*
 * Edit transform that stores the schedule JSON string unparsed, replacing any earlier schedule.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetScheduleJsonEdit(
    private val json: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_SCHEDULE] = json
    }
}
