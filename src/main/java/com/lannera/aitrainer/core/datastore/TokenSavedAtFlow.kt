/*
 * Exposes the saved-at value as a nullable Long flow; each collect call collects the wrapped
 * Preferences flow through TokenSavedAtCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenSavedAtFlow(
    private val flow: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(TokenSavedAtCollector(collector))
    }
}
