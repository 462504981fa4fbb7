/*
 * Adapts a Preferences flow into a flow of the energy reserve string; each collect call wraps the
 * caller's collector in EnergyReserveCollector and collects upstream with it.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnergyReserveFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(EnergyReserveCollector(collector))
    }
}
