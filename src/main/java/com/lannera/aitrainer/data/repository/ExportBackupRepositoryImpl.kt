/*
 * Routes export, backup and restore calls to the local and Google gateways. The three calls that
 * return a File turn a gateway failure into a thrown exception, while restore and cloud export
 * hand the gateway's Result back unchanged.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import com.lannera.aitrainer.domain.export.GoogleExportGateway
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import com.lannera.aitrainer.domain.export.LocalExportGateway
import com.lannera.aitrainer.domain.repository.ExportBackupRepository
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExportBackupRepositoryImpl @Inject constructor(
    private val localExport: LocalExportGateway,
    private val localBackup: LocalBackupGateway,
    private val googleExport: GoogleExportGateway,
    private val googleBackup: GoogleBackupGateway,
) : ExportBackupRepository {
    /**
     * getOrThrow rethrows the exception held by a failed Result, so callers must catch errors
     * rather than inspect a result value.
     */
    override suspend fun exportCsv(): File = localExport.exportCsv().getOrThrow()

    override suspend fun exportXlsx(): File = localExport.exportXlsx().getOrThrow()

    override suspend fun createLocalBackup(): File = localBackup.createBackup().getOrThrow()

    /**
     * A failed restore comes back as a failed Result instead of being thrown.
     */
    override suspend fun restoreFromBackup(file: File): Result<Unit> = localBackup.restoreFromBackup(file)

    override suspend fun exportToCloud(): Result<Unit> = googleExport.exportHistoryToSheets()

    override suspend fun scheduleExport(daily: Boolean) {
        // No-op.
    }
}
