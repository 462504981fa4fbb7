/*
 * Adapts a Preferences flow into an Int weekday flow by collecting upstream with
 * MeasurementPushWeekdayCollector, producing one emission for every upstream snapshot received.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MeasurementPushWeekdayFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(MeasurementPushWeekdayCollector(collector))
    }
}
