/*
 * Forwards the measurement push flag from each Preferences snapshot, treating an unset key as
 * false so subscribers never see null.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MeasurementPushCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_MEASUREMENT_PUSH] ?: false)
    }
}
