/*
 * Exposes the token type as a nullable String flow by routing every upstream Preferences emission
 * through TokenTypeCollector, without filtering repeated values.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenTypeFlow(
    private val flow: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(TokenTypeCollector(collector))
    }
}
