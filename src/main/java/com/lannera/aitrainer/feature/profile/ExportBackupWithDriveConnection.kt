package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.export.DriveConnectionState

internal fun withDriveConnection(state: ExportBackupUiState, connection: DriveConnectionState): ExportBackupUiState {
    // Any connection state other than CONNECTED shows as disconnected.
    return state.copy(googleDriveConnected = connection == DriveConnectionState.CONNECTED)
}
