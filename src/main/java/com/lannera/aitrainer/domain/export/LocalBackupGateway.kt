/*
 * Creates a local backup file and restores from one, both suspending with Result.
 */
package com.lannera.aitrainer.domain.export

import java.io.File

interface LocalBackupGateway {
  suspend fun createBackup(): Result<File>
  suspend fun restoreFromBackup(file: File): Result<Unit>
}
