/*
 * Wraps upstream so that each collection yields the last-backup timestamp for every Preferences
 * emission through LastBackupAtCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to last backup timestamp. */
internal class LastBackupAtFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    /**
     * A new collector is built for each collect call, so separate subscribers share no collector
     * instance.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(LastBackupAtCollector(collector))
    }
}
