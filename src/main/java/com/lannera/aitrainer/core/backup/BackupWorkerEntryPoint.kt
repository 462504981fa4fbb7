/*
 * Hilt entry point in the singleton component that hands these shared objects to code built
 * outside constructor injection; the gate is the same BackupRunGate instance each time.
 */
package com.lannera.aitrainer.core.backup

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BackupWorkerEntryPoint {
    fun preferences(): UserPreferences
    fun localBackup(): LocalBackupGateway
    fun googleBackup(): GoogleBackupGateway
    fun cloudBackupRunner(): CloudBackupRunner
    fun backupRunGate(): BackupRunGate
}
