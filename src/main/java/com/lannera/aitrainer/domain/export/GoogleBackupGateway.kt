/*
 * Declares suspend operations for Google Drive backup, restore, listing and connection; all but
 * connectionStatus wrap their outcome in Result.
 */
package com.lannera.aitrainer.domain.export

import java.io.File

interface GoogleBackupGateway {
  suspend fun backupToDrive(folderHint: String?): Result<Unit>
  /**
   * By default, calls backupToDrive with no folder hint and reports retention complete on success;
   * a failure passes through unchanged.
   */
  suspend fun createCloudBackup(): Result<CloudBackupUpload> =
    backupToDrive(null).map { CloudBackupUpload(retentionComplete = true) }
  /**
   * By default, fails, so downloads need an override.
   */
  suspend fun downloadBackup(fileId: String, destination: File): Result<Unit> =
    Result.failure(UnsupportedOperationException())
  suspend fun restoreFromDrive(): Result<Unit>
  suspend fun listBackups(): Result<List<GoogleDriveBackupFile>>
  suspend fun requestConnection(): Result<String>
  suspend fun disconnect(): Result<Unit>
  suspend fun connectionStatus(): GoogleDriveBackupStatus
}
