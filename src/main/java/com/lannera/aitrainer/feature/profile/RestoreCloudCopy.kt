/*
 * Downloads a cloud backup into temp, rethrowing any failure through getOrThrow.
 */
package com.lannera.aitrainer.feature.profile

import java.io.File

internal suspend fun ExportBackupViewModel.downloadCloudCopy(fileId: String, temp: File) {
    googleBackup.downloadBackup(fileId, temp).getOrThrow()
}
