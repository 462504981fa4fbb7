/*
 * Turns a Preferences flow into a nullable String flow of the payment catalog, delegating each
 * collection to upstream through a fresh PaymentCatalogCollector per call.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentCatalogFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PaymentCatalogCollector(collector))
    }
}
