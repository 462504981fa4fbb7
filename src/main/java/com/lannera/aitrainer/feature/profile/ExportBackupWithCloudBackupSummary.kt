/*
 * Merges a cloud backup summary into the UI state, or returns the state unchanged for any other
 * destination.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.model.BackupDestination

internal fun withCloudBackupSummary(state: ExportBackupUiState, summary: UserPreferences.CloudBackupSummary): ExportBackupUiState {
    // The cloud summary only applies while backing up to Google Drive.
    if (state.backupDestination != BackupDestination.GOOGLE_DRIVE) return state
    return state.copy(
        lastBackupAtMillis = summary.atMillis,
        driveAccount = null,
        lastBackupStatus = summary.status,
        lastBackupAttemptAtMillis = summary.attemptAtMillis,
    )
}
