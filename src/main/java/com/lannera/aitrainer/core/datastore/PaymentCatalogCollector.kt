/*
 * Passes the string stored under KEY_PAYMENT_CATALOG in each Preferences snapshot to the wrapped
 * collector, or null when nothing is stored under it.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PaymentCatalogCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_PAYMENT_CATALOG])
    }
}
