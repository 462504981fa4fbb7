/*
 * Passes the backend user id from each Preferences snapshot to the wrapped collector, emitting
 * null while the key is unset.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BackendUserIdCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_BACKEND_USER_ID])
    }
}
