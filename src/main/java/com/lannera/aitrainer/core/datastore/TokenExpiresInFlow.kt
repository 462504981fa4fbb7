/*
 * Wraps a Preferences flow so collectors receive only the nullable expires-in Long, one emission
 * per upstream snapshot, via TokenExpiresInCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenExpiresInFlow(
    private val flow: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(TokenExpiresInCollector(collector))
    }
}
