/*
 * Marks an operation as done and stamps both the backup time and the attempt time.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun completeCloudBackup(
    preferences: MutablePreferences,
    operation: String,
    retentionComplete: Boolean,
) {
    // Once the id is in the done set, a later claimCloudBackup of this operation returns COMPLETE.
    preferences[UserPreferences.KEY_CLOUD_DONE] =
        (preferences[UserPreferences.KEY_CLOUD_DONE] ?: emptySet()) + operation
    preferences[UserPreferences.KEY_CLOUD_BACKUP_AT] = System.currentTimeMillis()
    preferences[UserPreferences.KEY_CLOUD_BACKUP_ATTEMPT] = System.currentTimeMillis()
    // When retentionComplete is false, the status is CLOUD_RETENTION instead of SUCCESS.
    preferences[UserPreferences.KEY_CLOUD_BACKUP_STATUS] =
        if (retentionComplete) "SUCCESS" else "CLOUD_RETENTION"
}
