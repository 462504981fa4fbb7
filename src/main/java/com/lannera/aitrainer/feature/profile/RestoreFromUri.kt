/*
 * Stages a file with the restore engine, passing false as the second argument.
 */
package com.lannera.aitrainer.feature.profile

import java.io.File

internal suspend fun ExportBackupViewModel.stageRestoreFile(file: File) {
    restoreEngine.stage(file, false)
}
