/*
 * Exposes the access token as a Flow; each collect call collects the wrapped Preferences flow
 * through AccessTokenCollector, one emission per snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccessTokenFlow(
    private val flow: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(AccessTokenCollector(collector))
    }
}
