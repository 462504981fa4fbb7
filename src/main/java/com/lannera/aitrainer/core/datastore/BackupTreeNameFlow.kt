/*
 * Emits the stored backup tree name as-is for each Preferences snapshot, or null while
 * KEY_BACKUP_TREE_NAME is unset, without filtering repeats.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackupTreeNameFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect { prefs -> collector.emit(prefs[UserPreferences.KEY_BACKUP_TREE_NAME]) }
    }
}
