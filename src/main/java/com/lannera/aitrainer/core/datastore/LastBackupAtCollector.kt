/*
 * Forwards the last-backup timestamp from each Preferences snapshot, emitting null while the key
 * has never been written.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastBackupAtCollector(
    private val collector: FlowCollector<Long?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_LAST_BACKUP_AT])
    }
}
