/*
 * Narrows a preferences flow to the pending payment id, leaving the read from each snapshot to
 * PendingPaymentIdCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the stored pending payment id.
 */
internal class PendingPaymentIdFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Emits null whenever the key is absent, and emits an unchanged id again on every new
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(PendingPaymentIdCollector(collector))
    }
}
