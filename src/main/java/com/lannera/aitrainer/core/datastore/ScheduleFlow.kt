/*
 * Exposes the schedule string as a cold Flow: each collect subscribes to the source and passes
 * every snapshot through ScheduleCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduleFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(ScheduleCollector(collector))
    }
}
