/*
 * Returns a copy of the UI state carrying the given message.
 */
package com.lannera.aitrainer.feature.profile

internal fun withMessage(state: ExportBackupUiState, msg: String): ExportBackupUiState {
    return state.copy(message = msg)
}
