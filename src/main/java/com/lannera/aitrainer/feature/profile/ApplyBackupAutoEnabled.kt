package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.export.AutoBackupPolicy
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.model.BackupDestination

import kotlinx.coroutines.flow.first

internal suspend fun ExportBackupViewModel.applyBackupAutoEnabled(enabled: Boolean) {
    // Turning auto backup on for Drive while disconnected is ignored; turning it off always
    // proceeds.
    if (enabled &&
        prefs.backupDestination.first() == BackupDestination.GOOGLE_DRIVE &&
        driveState.value != DriveConnectionState.CONNECTED) {
        return
    }
    // The stored value comes from the policy, based on the request and the Pro entitlement.
    prefs.setBackupAutoEnabled(AutoBackupPolicy.enabledValue(enabled, state.value.isPro))
    // Runs after saving so the schedule reflects the stored value.
    rescheduleCurrentBackup()
}
