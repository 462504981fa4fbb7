/*
 * Runs a cloud backup for an operation as far as the journal's claim allows, and records each
 * outcome in the journal. It returns true only when the claim is already complete or the upload
 * succeeds.
 */
package com.lannera.aitrainer.core.backup

import com.lannera.aitrainer.data.export.CloudBackupException
import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

@Singleton
class CloudBackupRunner @Inject constructor(private val journal: CloudBackupJournal, private val gateway: GoogleBackupGateway) {
    suspend fun run(operation: String): Boolean {
        return when (journal.claim(operation)) {
            BackupClaim.COMPLETE -> true
            BackupClaim.UNKNOWN -> { journal.failed("CLOUD_UNKNOWN"); false }
            // CancellationException extends Exception, so it is caught first, and its journal
            // write runs NonCancellable before the exception is rethrown. Any other error without
            // a recognised reason is recorded as CLOUD_NETWORK.
            BackupClaim.NEW -> try { val upload = gateway.createCloudBackup().getOrThrow(); journal.completed(operation, upload.retentionComplete); true } catch (error: CancellationException) { withContext(NonCancellable) { journal.failed("CLOUD_UNKNOWN") }; throw error } catch (error: Exception) { val reason = (error as? CloudBackupException)?.reason; journal.failed(when(reason){"INVALID"->"CLOUD_INVALID";"TIMEOUT"->"CLOUD_TIMEOUT";"PRO"->"FREE_REQUIRES_PRO";"AUTH"->"CLOUD_AUTH";else->"CLOUD_NETWORK"}); false }
        }
    }
}
