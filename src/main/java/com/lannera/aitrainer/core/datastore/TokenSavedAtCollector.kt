/*
 * Emits the saved-at Long read from each Preferences snapshot, or null if it is absent, to the
 * wrapped collector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TokenSavedAtCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_TOKEN_SAVED_AT])
    }
}
