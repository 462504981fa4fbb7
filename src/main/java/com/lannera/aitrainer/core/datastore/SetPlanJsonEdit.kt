/*
 * Edit transform that stores the plan JSON string as given, overwriting the previous plan.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetPlanJsonEdit(
    private val json: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_PLAN] = json
    }
}
