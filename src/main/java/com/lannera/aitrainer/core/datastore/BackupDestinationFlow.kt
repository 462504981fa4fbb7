/*
 * Turns each Preferences snapshot into a BackupDestination, falling back to DEVICE when the stored
 * name is missing or matches no constant.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.BackupDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackupDestinationFlow(
    private val flow: Flow<Preferences>,
    private val preferences: UserPreferences
) : Flow<BackupDestination> {
    override suspend fun collect(collector: FlowCollector<BackupDestination>) {
        flow.collect { prefs ->
            val destination = runCatching {
                BackupDestination.valueOf(
                    prefs[UserPreferences.KEY_BACKUP_DESTINATION] ?: BackupDestination.DEVICE.name
                )
            }.getOrDefault(BackupDestination.DEVICE)
            collector.emit(destination)
        }
    }
}
