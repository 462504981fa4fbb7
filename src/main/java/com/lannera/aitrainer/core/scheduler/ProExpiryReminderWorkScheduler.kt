/*
 * Schedules one WorkManager job per reminder day before the expiry, each under its own unique
 * name. Every call first clears all existing jobs, so the pending set always matches the latest
 * expiry.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object ProExpiryReminderWorkScheduler {
    private const val WORK_PREFIX = "pro_expiry_reminder_"
    private const val KEY_DAYS = "days_before_expiry"

    fun schedule(
        context: Context,
        expiresAtMillis: Long?,
        nowMillis: Long = System.currentTimeMillis(),
    ) {
        val wm = WorkManager.getInstance(context)
        // Cancels all three jobs up front. A removed expiry, an expired one, or a new date that
        // skips some days then leaves no stale reminder behind.
        ProExpiryReminderSchedule.reminderDays.forEach { days ->
            wm.cancelUniqueWork("$WORK_PREFIX$days")
        }
        // A missing expiry or one already reached leaves nothing scheduled.
        if (expiresAtMillis == null || expiresAtMillis <= nowMillis) return
        ProExpiryReminderSchedule.triggers(expiresAtMillis, nowMillis).forEach { (days, triggerAt) ->
            val work =
                OneTimeWorkRequest.Builder(ProExpiryReminderWorker::class.java)
                    .setInputData(Data.Builder().putInt(KEY_DAYS, days).build())
                    .setInitialDelay(
                        (triggerAt - nowMillis).coerceAtLeast(0L),
                        TimeUnit.MILLISECONDS,
                    )
                    .build()
            wm.enqueueUniqueWork("$WORK_PREFIX$days", ExistingWorkPolicy.REPLACE, work)
        }
    }

    /**
     * Defaults to 1 when the key is absent.
     */
    fun days(inputData: Data): Int = inputData.getInt(KEY_DAYS, 1)
}
