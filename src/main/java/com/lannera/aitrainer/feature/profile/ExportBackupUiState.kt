/*
 * Holds one immutable snapshot of the export and backup screen's settings and status. Because
 * every field has a default, a bare instance means demo sign-in, not Pro, backups off and saving
 * to the device, and the generated copy function can change single fields.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency

/**
 * Every nullable field, such as the last backup time, path, status, chosen folder or Drive
 * account, defaults to null, so an empty instance carries no backup history or account details.
 */
data class ExportBackupUiState(
    val authMethod: AuthMethod = AuthMethod.DEMO,
    val isPro: Boolean = false,
    val backupFrequency: BackupFrequency = BackupFrequency.OFF,
    val backupAutoEnabled: Boolean = false,
    val lastBackupAtMillis: Long? = null,
    val lastBackupPath: String? = null,
    val googleDriveConnected: Boolean = false,
    val backupDestination: BackupDestination = BackupDestination.DEVICE,
    val backupTreeUri: String? = null,
    val backupTreeName: String? = null,
    val lastBackupStatus: String? = null,
    val lastBackupAttemptAtMillis: Long? = null,
    val driveAccount: String? = null,
    val message: String? = null,
)
