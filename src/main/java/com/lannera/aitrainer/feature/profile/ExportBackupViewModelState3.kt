package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.export.DriveConnectionState

internal fun exportBackupViewModelState3(state: ExportBackupUiState, it: DriveConnectionState): ExportBackupUiState {
    // Any connection state other than CONNECTED shows as disconnected.
    return state.copy(googleDriveConnected = it == DriveConnectionState.CONNECTED)
}
