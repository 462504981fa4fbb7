/*
 * Returns a copy of the UI state with only the backup destination replaced.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.model.BackupDestination

internal fun withBackupDestination(state: ExportBackupUiState, destination: BackupDestination): ExportBackupUiState {
    return state.copy(backupDestination = destination)
}
