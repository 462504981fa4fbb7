/*
 * Presents a Preferences flow as a flow of the push minute; each collect call runs its own
 * upstream collection through MeasurementPushMinuteCollector, one value per snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MeasurementPushMinuteFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MeasurementPushMinuteCollector(collector))
    }
}
