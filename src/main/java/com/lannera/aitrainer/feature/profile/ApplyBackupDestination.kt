package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.core.backup.BackupExecutionPolicy
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.model.BackupDestination

/**
 * Chooses where automatic backups are written.
 *
 * The destination is only saved if the policy allows it for the current Pro state
 * and Drive connection.
 */
internal suspend fun ExportBackupViewModel.applyBackupDestination(destination: BackupDestination) {
    // A disallowed choice returns before saving or rescheduling, so the previous destination
    // stays.
    if (!BackupExecutionPolicy.canSelect(
            destination,
            state.value.isPro,
            driveConnection.state.value == DriveConnectionState.CONNECTED,
        )
    ) return

    prefs.setBackupDestination(destination)
    // Runs after saving so it picks up the new destination.
    rescheduleCurrentBackup()
}
