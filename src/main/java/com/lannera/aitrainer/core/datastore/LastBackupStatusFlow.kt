/*
 * Emits the raw last-backup status string for each Preferences snapshot, unparsed, or null while
 * KEY_LAST_BACKUP_STATUS is unset, without filtering repeats.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastBackupStatusFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect { prefs -> collector.emit(prefs[UserPreferences.KEY_LAST_BACKUP_STATUS]) }
    }
}
