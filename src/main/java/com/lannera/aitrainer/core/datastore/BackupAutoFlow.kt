/*
 * Turns each Preferences snapshot from the wrapped flow into the automatic-backup flag.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackupAutoFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits once per upstream snapshot, repeats included, and an unset key yields false.
        flow.collect { prefs ->
            collector.emit(prefs[UserPreferences.KEY_BACKUP_AUTO] ?: false)
        }
    }
}
