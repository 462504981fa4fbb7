/*
 * Emits the KEY_MEASUREMENT_PUSH_WEEKDAY value from each Preferences snapshot, using 1 when the
 * key is missing, so downstream collectors never receive null.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MeasurementPushWeekdayCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val d = value[UserPreferences.KEY_MEASUREMENT_PUSH_WEEKDAY] ?: 1
        collector.emit(d)
    }
}
