package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the stored pending payment id.
 */
internal class PendingPaymentIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    /**
     * Emits null when no id is stored; unchanged snapshots are still forwarded downstream.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_PENDING_PAYMENT_ID])
    }
}
