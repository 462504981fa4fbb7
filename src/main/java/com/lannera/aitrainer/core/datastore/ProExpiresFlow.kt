/*
 * Exposes the pro expiry as a cold Flow: each collect subscribes to the source and passes every
 * snapshot through ProExpiresCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProExpiresFlow(private val source: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(ProExpiresCollector(collector))
    }
}
