/*
 * Wraps a Preferences flow as a Boolean flow; each collect call starts its own collection of
 * upstream, mapping every snapshot through HealthCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HealthFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HealthCollector(collector))
    }
}
