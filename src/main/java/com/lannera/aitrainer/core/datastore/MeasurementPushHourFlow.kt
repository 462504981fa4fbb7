/*
 * Wraps upstream so that each collection emits the measurement push hour for every Preferences
 * snapshot through MeasurementPushHourCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to the measurement push hour; default 9. */
internal class MeasurementPushHourFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A stored hour such as 21 is emitted as is; the default of 9 applies only when the key is
        // absent.
        upstream.collect(MeasurementPushHourCollector(collector))
    }
}
