/*
 * Runs one backup as a WorkManager job, sending data either to cloud storage through an injected
 * runner or to a user-chosen device folder. doWork first waits on the startup recovery barrier,
 * reads the destination and subscription tier, and drops scheduled runs whose settings no longer
 * match. The real work then runs inside the backup run gate. For device backups, backupToDevice
 * writes a temporary file, verifies it, finalizes it, prunes old backups and records the outcome
 * in preferences.
 */
package com.lannera.aitrainer.core.backup

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.startupRecoveryBarrier
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import dagger.hilt.android.EntryPointAccessors
import java.io.FileInputStream
import java.util.UUID
import kotlinx.coroutines.flow.first

class BackupWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        // A barrier that is not ready ends the run as a failure, with no retry.
        if (!startupRecoveryBarrier(applicationContext).isReady()) return Result.failure()
        val entry = EntryPointAccessors.fromApplication(applicationContext, BackupWorkerEntryPoint::class.java)
        val prefs = entry.preferences()
        // An unknown destination name in the input falls through to the saved preference instead
        // of throwing.
        val requested = inputData.getString("backup_destination")
            ?.let { runCatching { BackupDestination.valueOf(it) }.getOrNull() }
            ?: prefs.backupDestination.first()
        val tier = prefs.subscriptionTier.first()
        // The tier check ignores case. Non-PRO users never get past this line: a Drive request is
        // recorded as a failed cloud backup, and any other destination as a failed attempt, with
        // the same reason.
        val trigger = if (tier.equals("PRO", true)) inputData.getString("backup_trigger") ?: "manual" else return if (requested == BackupDestination.GOOGLE_DRIVE) {
            prefs.failCloudBackup("FREE_REQUIRES_PRO")
            Result.failure()
        } else {
            prefs.setBackupAttempt("FREE_REQUIRES_PRO")
            Result.failure()
        }
        // Scheduled runs are skipped when the settings they were scheduled for have changed.
        if (trigger != "manual" && !prefs.backupAutoEnabled.first()) return Result.success()
        if (trigger != "manual" && prefs.backupFrequency.first() == BackupFrequency.OFF) return Result.success()
        if (trigger != "manual" && prefs.backupDestination.first() != requested) return Result.success()
        // Periodic work carries the frequency it was scheduled with, so a DAILY job is skipped
        // once the preference has changed to WEEKLY.
        if (trigger == "periodic" && inputData.getString("backup_frequency") != prefs.backupFrequency.first().name) return Result.success()
        if (trigger == "after" && prefs.backupFrequency.first() != BackupFrequency.AFTER_WORKOUT) return Result.success()
        // When the gate's run yields null, the job is retried rather than failed.
        return entry.backupRunGate().run {
            when (requested) {
                BackupDestination.GOOGLE_DRIVE -> {
                    // The base key comes from the input data, or else from this work request's own
                    // id.
                    val base = inputData.getString("backup_operation") ?: id.toString()
                    val operation = if (trigger == "periodic")
                        // For periodic runs, preferences build the operation key from the work id,
                        // the current frequency and whether this is a retry (runAttemptCount
                        // greater than zero).
                        prefs.periodicCloudOperation(id.toString(), prefs.backupFrequency.first(), runAttemptCount > 0)
                    else if (trigger == "after") base
                    else BackupExecutionPolicy.operation(base, null, BackupFrequency.OFF, 0L)
                    // Same user and operation always map to the same run id.
                    val deterministicId = UUID.nameUUIDFromBytes(
                        "${prefs.backendUserId.first()}|$operation".toByteArray(),
                    ).toString()
                    // The runner's boolean maps straight to success or failure, with no retry.
                    if (entry.cloudBackupRunner().run(deterministicId)) Result.success() else Result.failure()
                }
                BackupDestination.DEVICE -> backupToDevice(entry.localBackup(), prefs)
            }
        } ?: Result.retry()
    }

    suspend fun backupToDevice(local: LocalBackupGateway, prefs: UserPreferences): Result {
        // Without a saved folder, retrying cannot help, so the run fails at once.
        val treeUri = prefs.backupTreeUri.first()?.let(Uri::parse)
            ?: run {
                prefs.setBackupAttempt("FOLDER_REQUIRED")
                return Result.failure()
            }
        val encoded = local.createBackup()
        if (encoded.isFailure) {
            prefs.setBackupAttempt("SERIALIZATION_ERROR")
            // Attempts 0 and 1 retry, and attempt 2 fails, so there are at most three tries.
            return if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
        val source = encoded.getOrThrow()
        val writeResult = runCatching {
            val tree = DocumentFile.fromTreeUri(applicationContext, treeUri)
                ?: throw IllegalStateException("Backup folder is unavailable")
            val temporaryName = "${source.name}.tmp"
            var temporary = tree.createFile("application/json", temporaryName)
                ?: throw IllegalStateException("Cannot create temporary backup")

            try {
                // Mode "wt" truncates any existing content. A null stream throws here, and the
                // catch below then removes the temporary file.
                applicationContext.contentResolver.openOutputStream(temporary.uri, "wt")!!.use { output ->
                    FileInputStream(source).use { input -> input.copyTo(output) }
                }

                // Comparing byte lengths detects a short or partial copy.
                if (temporary.length() != source.length()) {
                    throw IllegalStateException("Backup integrity check failed")
                }
            } catch (e: Exception) {
                // The temporary file is deleted before rethrowing, so runCatching records the
                // write as failed.
                temporary.delete()
                throw e
            }

            // Providers that cannot rename get a fresh copy under the final name.
            if (!temporary.renameTo(source.name)) {
                // The full source is written again under the final name, because the rename did
                // not happen.
                val finalFile = tree.createFile("application/json", source.name)
                    ?: throw IllegalStateException("Cannot finalize backup")

                try {
                    applicationContext.contentResolver.openOutputStream(finalFile.uri, "wt")!!.use { output ->
                        FileInputStream(source).use { input -> input.copyTo(output) }
                    }

                    if (finalFile.length() != source.length()) {
                        throw IllegalStateException("Check failed.")
                    }
                } catch (e: Exception) {
                    finalFile.delete()
                    temporary.delete()
                    throw e
                }

                temporary.delete()
                // Reassigning here makes the recorded URI point at the finalized file and not the
                // deleted temporary one.
                temporary = finalFile
            }

            // Keep only the seven newest backups in the folder.
            tree.listFiles()
                .filter {
                    // Files with no name or without the backup prefix and .json suffix are never
                    // pruned. With ten matches, the three oldest by modification time are deleted.
                    val name = it.name
                    name != null && name.startsWith("aitrainer_backup_") && name.endsWith(".json")
                }
                .sortedByDescending { it.lastModified() }
                .drop(7)
                .forEach { it.delete() }

            // This is reached only after writing, verifying and pruning all succeed.
            prefs.setLastBackup(System.currentTimeMillis(), temporary.uri.toString())
        }

        return if (writeResult.isSuccess) {
            Result.success()
        } else {
            // Any exception inside runCatching ends up here, and follows the same three-try limit
            // as serialization errors.
            prefs.setBackupAttempt("DEVICE_ERROR")
            if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
    }
}
