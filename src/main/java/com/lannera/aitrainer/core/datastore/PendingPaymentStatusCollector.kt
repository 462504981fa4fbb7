package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the stored pending payment status.
 */
internal class PendingPaymentStatusCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    /**
     * Emits null when no status is stored; repeated snapshots are forwarded without filtering.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_PENDING_PAYMENT_STATUS])
    }
}
