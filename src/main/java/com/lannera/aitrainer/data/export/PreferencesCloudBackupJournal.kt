/*
 * Implements CloudBackupJournal by passing each claim, completion and failure straight to
 * UserPreferences, with no logic of its own.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.backup.BackupClaim
import com.lannera.aitrainer.core.backup.CloudBackupJournal
import com.lannera.aitrainer.core.datastore.UserPreferences
import javax.inject.Inject

class PreferencesCloudBackupJournal @Inject constructor(
    private val prefs: UserPreferences,
) : CloudBackupJournal {
    override suspend fun claim(operation: String): BackupClaim = prefs.claimCloudBackup(operation)
    /**
     * The retentionComplete flag reaches completeCloudBackup unchanged.
     */
    override suspend fun completed(operation: String, retentionComplete: Boolean) {
        prefs.completeCloudBackup(operation, retentionComplete)
    }
    override suspend fun failed(status: String) {
        prefs.failCloudBackup(status)
    }
}
