/*
 * Reads KEY_MEASUREMENT_PUSH_MINUTE from each Preferences snapshot and emits it as an Int,
 * defaulting to 0 when unset and otherwise passing the stored value unchanged.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MeasurementPushMinuteCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val m = value[UserPreferences.KEY_MEASUREMENT_PUSH_MINUTE] ?: 0
        collector.emit(m)
    }
}
