/*
 * Forwards the measurement push hour from each snapshot; an unset key yields 9, so subscribers
 * always get a non-null Int.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MeasurementPushHourCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_MEASUREMENT_PUSH_HOUR] ?: 9)
    }
}
