/*
 * Declares export and backup: CSV, XLSX and local backup calls return a File, while cloud export
 * and restore report their outcome through Result.
 */
package com.lannera.aitrainer.domain.repository

import java.io.File

interface ExportBackupRepository {
    suspend fun exportCsv(): File
    suspend fun exportXlsx(): File
    suspend fun exportToCloud(): Result<Unit>
    suspend fun scheduleExport(daily: Boolean)
    suspend fun createLocalBackup(): File
    suspend fun restoreFromBackup(file: File): Result<Unit>
}
