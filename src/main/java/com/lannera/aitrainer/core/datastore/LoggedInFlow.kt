/*
 * Turns a preferences flow into a Boolean flow; collecting it collects the upstream and emits one
 * Boolean per snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps stored preferences to the logged-in flag, defaulting to false.
class LoggedInFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // There is no deduplication here, so a change to any other key emits the same flag
                // again.
                collector.emit(value[UserPreferences.KEY_LOGGED_IN] ?: false)
            }
        })
    }
}
