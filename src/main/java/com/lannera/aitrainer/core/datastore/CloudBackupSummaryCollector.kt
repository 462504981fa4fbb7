/*
 * Turns each preferences snapshot into a CloudBackupSummary built from three backup keys, for use
 * by CloudBackupSummaryFlow.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to a cloud backup summary.
 */
internal class CloudBackupSummaryCollector(
    private val collector: FlowCollector<UserPreferences.CloudBackupSummary>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as null, so a summary is still emitted before any backup value is
        // stored. The arguments are positional and must follow the constructor's order.
        collector.emit(
            UserPreferences.CloudBackupSummary(
                value[UserPreferences.KEY_CLOUD_BACKUP_AT],
                value[UserPreferences.KEY_CLOUD_BACKUP_STATUS],
                value[UserPreferences.KEY_CLOUD_BACKUP_ATTEMPT],
            ),
        )
    }
}
