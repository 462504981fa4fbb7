/*
 * Forwards, for each Preferences snapshot received, the string stored under KEY_ENERGY_RESERVE to
 * the wrapped collector, emitting null when that key is absent.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EnergyReserveCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_ENERGY_RESERVE])
    }
}
