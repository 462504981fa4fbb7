/*
 * Builds and enqueues WorkManager requests for BackupWorker and reports whether backup work is in
 * flight. Periodic, manual and after-workout runs each use their own unique work name, and all
 * carry the shared tag that observeBusy watches. Each request carries the destination and trigger
 * in its input data, plus a frequency or an operation key, and takes its constraints from the
 * destination.
 */
package com.lannera.aitrainer.core.backup

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object BackupWorkScheduler {
    private const val PERIODIC_WORK = "fitness_ai_periodic_backup"
    private const val IMMEDIATE_WORK = "fitness_ai_immediate_backup"
    private const val TAG = "fitness_ai_backup"
    private const val MANUAL_TAG = "fitness_ai_manual_backup"
    const val DESTINATION = "backup_destination"
    const val FREQUENCY = "backup_frequency"
    const val TRIGGER = "backup_trigger"
    const val OPERATION = "backup_operation"

    /**
     * Busy if any tagged work is running or any manual request is unfinished, so a queued manual
     * backup already counts while other work counts only once running.
     */
    fun observeBusy(context: Context): Flow<Boolean> =
        WorkManager.getInstance(context).getWorkInfosByTagFlow(TAG)
            .map { work -> work.any { it.state == WorkInfo.State.RUNNING || (MANUAL_TAG in it.tags && !it.state.isFinished) } }

    fun schedule(
        context: Context,
        enabled: Boolean,
        frequency: BackupFrequency,
        destination: BackupDestination = BackupDestination.DEVICE
    ) {
        val workManager = WorkManager.getInstance(context)
        // After-workout backups are enqueued per session instead, so that frequency also removes
        // the periodic job.
        if (!enabled || frequency == BackupFrequency.OFF ||
            frequency == BackupFrequency.AFTER_WORKOUT) {
            workManager.cancelUniqueWork(PERIODIC_WORK)
            return
        }
        // Only DAILY yields 24 hours; WEEKLY and any other remaining value yield 168.
        val interval = if (frequency == BackupFrequency.DAILY) 24L else 24L * 7L
        val request = PeriodicWorkRequestBuilder<BackupWorker>(interval, TimeUnit.HOURS)
            .addTag(TAG)
            .setInputData(workDataOf(
                DESTINATION to destination.name,
                TRIGGER to "periodic",
                FREQUENCY to frequency.name
            ))
            .setConstraints(constraints(destination))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.MINUTES)
            .build()
        // UPDATE changes the existing periodic job under this name instead of adding a second one.
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request
        )
    }

    fun enqueueNow(
        context: Context,
        destination: BackupDestination,
        replace: Boolean = false
    ) {
        // Each call gets a random operation key, and backoff starts at 30 seconds here against 30
        // minutes for periodic work.
        val request = OneTimeWorkRequestBuilder<BackupWorker>().addTag(TAG)
            .addTag(MANUAL_TAG)
            .setInputData(workDataOf(
                DESTINATION to destination.name,
                TRIGGER to "manual",
                OPERATION to UUID.randomUUID().toString()
            ))
            .setConstraints(constraints(destination))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // KEEP drops this request while an earlier immediate backup is still unfinished; REPLACE
        // cancels that one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_WORK,
            if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request
        )
    }

    fun enqueueAfterWorkout(
        context: Context,
        destination: BackupDestination,
        sessionId: String
    ) {
        // A session id makes nowMillis irrelevant, so 0 is passed and the key depends only on
        // sessionId.
        val operation = BackupExecutionPolicy.operation(
            null,
            sessionId,
            BackupFrequency.AFTER_WORKOUT,
            0L
        )
        val request = OneTimeWorkRequestBuilder<BackupWorker>()
            .addTag(TAG)
            .setInputData(workDataOf(
                DESTINATION to destination.name,
                TRIGGER to "after",
                OPERATION to operation
            ))
            .setConstraints(constraints(destination))
            .build()
        // The unique name embeds the session key, so enqueuing the same session again while it is
        // unfinished keeps the first request.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "fitness_ai_$operation",
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    /**
     * Every destination needs a battery that is not low; only GOOGLE_DRIVE also needs a connected
     * network.
     */
    private fun constraints(destination: BackupDestination): Constraints =
        Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .setRequiredNetworkType(
                if (destination == BackupDestination.GOOGLE_DRIVE)
                    NetworkType.CONNECTED else NetworkType.NOT_REQUIRED
            )
            .build()
}
