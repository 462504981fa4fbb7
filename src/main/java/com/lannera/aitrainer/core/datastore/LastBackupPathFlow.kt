/*
 * Wraps upstream so that each collection yields the stored last-backup path for every Preferences
 * emission through LastBackupPathCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to last backup path. */
internal class LastBackupPathFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Each upstream snapshot produces one emission, including repeats of an unchanged path, since
     * nothing here drops duplicates.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastBackupPathCollector(collector))
    }
}
