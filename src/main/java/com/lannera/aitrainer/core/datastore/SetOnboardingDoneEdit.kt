/*
 * Edit transform of DataStore's suspend type that stores the onboarding flag exactly as given.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetOnboardingDoneEdit(
    private val value: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // False is written, not removed.
        preferences[UserPreferences.KEY_ONBOARDING] = value
    }
}
