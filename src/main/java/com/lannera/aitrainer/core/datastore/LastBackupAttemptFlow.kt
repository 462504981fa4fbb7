/*
 * Emits the stored last-backup-attempt Long unchanged for each Preferences snapshot, or null while
 * KEY_LAST_BACKUP_ATTEMPT_AT is unset, repeats included.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastBackupAttemptFlow(private val flow: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect { prefs -> collector.emit(prefs[UserPreferences.KEY_LAST_BACKUP_ATTEMPT_AT]) }
    }
}
