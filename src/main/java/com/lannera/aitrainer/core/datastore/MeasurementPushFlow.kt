package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to the measurement push flag; default false. */
internal class MeasurementPushFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Cold: each collector subscribes to upstream separately; an absent flag reads as false.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MeasurementPushCollector(collector))
    }
}
