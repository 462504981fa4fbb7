/*
 * WorkManager job that shows the measurement reminder and then schedules the next one, so the
 * single job chains itself forward. It reads the current preferences each time, but passes along
 * the occurrence it was scheduled for as the anchor for the next trigger.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.startupRecoveryBarrier
import java.time.DayOfWeek
import kotlinx.coroutines.flow.first

class MeasurementReminderWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        // Returns without showing a notification or rescheduling.
        if (!startupRecoveryBarrier(applicationContext).isReady()) return Result.failure()
        val prefs = UserPreferences(applicationContext)
        // With reminders turned off, the chain stops here because nothing is rescheduled.
        if (!prefs.measurementPushEnabled.first()) return Result.success()

        AppNotifications.showMeasurementReminder(applicationContext)

        // A stored 0 means no anchor, which falls back to computing the first occurrence from the
        // settings.
        val previousOccurrenceMillis =
            MeasurementReminderWorkScheduler.scheduledOccurrenceMillis(inputData).takeIf { it > 0L }
        MeasurementReminderWorkScheduler.schedule(
            context = applicationContext,
            enabled = true,
            hour = prefs.measurementPushHour.first(),
            minute = prefs.measurementPushMinute.first(),
            frequency = prefs.measurementReminderFrequency.first(),
            weekday = DayOfWeek.of(prefs.measurementPushWeekday.first().coerceIn(1, 7)),
            previousOccurrenceMillis = previousOccurrenceMillis,
        )
        return Result.success()
    }
}
