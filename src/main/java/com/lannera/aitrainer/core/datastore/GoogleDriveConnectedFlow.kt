/*
 * Exposes a Boolean flow over a Preferences flow: collecting it collects upstream through
 * GoogleDriveConnectedCollector, emitting one flag per upstream snapshot, repeated values
 * included.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveConnectedFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(GoogleDriveConnectedCollector(collector))
    }
}
