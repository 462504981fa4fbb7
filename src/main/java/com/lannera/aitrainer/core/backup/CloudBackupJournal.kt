/*
 * Suspending contract to claim an operation key and record its completion or a failure status.
 */
package com.lannera.aitrainer.core.backup

interface CloudBackupJournal {
    suspend fun claim(operation: String): BackupClaim
    suspend fun completed(operation: String, retentionComplete: Boolean)
    suspend fun failed(status: String)
}
