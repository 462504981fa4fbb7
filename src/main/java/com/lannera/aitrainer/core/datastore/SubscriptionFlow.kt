/*
 * Narrows a preferences flow to the subscription string, which SubscriptionCollector reads from
 * each snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the stored subscription.
 */
internal class SubscriptionFlow(
    private val source: Flow<Preferences>,
) : Flow<String> {
    /**
     * Never emits null, because a snapshot without the key yields the collector's "FREE" fallback.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(SubscriptionCollector(collector))
    }
}
