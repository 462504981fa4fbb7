/*
 * Emits the onboarding flag from each Preferences snapshot, treating a missing key as false so
 * downstream never sees null.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnboardingCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_ONBOARDING] ?: false)
    }
}
