/*
 * Narrows a preferences flow to the pending payment status, using PendingPaymentStatusCollector to
 * read it from each snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the stored pending payment status.
 */
internal class PendingPaymentStatusFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Passes the status through as a raw nullable string, which is null when the key is missing.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(PendingPaymentStatusCollector(collector))
    }
}
