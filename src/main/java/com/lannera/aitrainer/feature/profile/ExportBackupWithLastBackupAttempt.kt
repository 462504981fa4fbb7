/*
 * Returns a copy of the UI state with the attempt time replaced.
 */
package com.lannera.aitrainer.feature.profile

internal fun withLastBackupAttempt(state: ExportBackupUiState, value: Long): ExportBackupUiState {
    return state.copy(lastBackupAttemptAtMillis = value)
}
