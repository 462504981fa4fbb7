/*
 * Returns a copy of the UI state with the backup status replaced.
 */
package com.lannera.aitrainer.feature.profile

internal fun withLastBackupStatus(state: ExportBackupUiState, value: String): ExportBackupUiState {
    return state.copy(lastBackupStatus = value)
}
