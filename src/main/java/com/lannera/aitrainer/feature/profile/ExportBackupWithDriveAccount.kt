/*
 * Returns a copy of the UI state with the Drive account replaced.
 */
package com.lannera.aitrainer.feature.profile

internal fun withDriveAccount(state: ExportBackupUiState, value: String): ExportBackupUiState {
    return state.copy(driveAccount = value)
}
