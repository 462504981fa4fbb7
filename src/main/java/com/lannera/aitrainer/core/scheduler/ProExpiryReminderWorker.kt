/*
 * WorkManager job that posts the Pro-expiry reminder, reading its day count from the work's input
 * data.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lannera.aitrainer.core.restore.startupRecoveryBarrier

class ProExpiryReminderWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        // If the startup recovery barrier is not ready, the run returns failure and shows nothing.
        if (!startupRecoveryBarrier(applicationContext).isReady()) return Result.failure()
        AppNotifications.showProExpiryReminder(applicationContext, ProExpiryReminderWorkScheduler.days(inputData))
        return Result.success()
    }
}
