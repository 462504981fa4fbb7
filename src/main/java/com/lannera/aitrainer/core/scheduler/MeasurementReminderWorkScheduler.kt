/*
 * Keeps at most one pending measurement-reminder job in WorkManager. Each call either cancels it
 * or replaces it with a one-time request delayed until the next computed trigger. The trigger
 * instant is stored in the request's input so the worker can read it back and chain the following
 * occurrence from it.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.TimeUnit

object MeasurementReminderWorkScheduler {
    /**
     * Shared unique name, so enqueueing or cancelling here always targets the single reminder job.
     */
    const val UNIQUE_WORK_NAME = "measurement_reminder"
    /**
     * Holds the exact planned occurrence rather than the actual run time, so the next step stays
     * anchored even if the worker runs late.
     */
    private const val KEY_SCHEDULED_OCCURRENCE = "scheduled_occurrence_millis"

    fun schedule(
        context: Context,
        enabled: Boolean,
        hour: Int,
        minute: Int,
        frequency: MeasurementReminderFrequency,
        weekday: DayOfWeek,
        previousOccurrenceMillis: Long? = null,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ) {
        val wm = WorkManager.getInstance(context)
        // Disabling only cancels the job; no new trigger is computed.
        if (!enabled) {
            wm.cancelUniqueWork(UNIQUE_WORK_NAME)
            return
        }
        val now = System.currentTimeMillis()
        val triggerAt =
            MeasurementReminderSchedule.nextTriggerMillis(
                nowMillis = now,
                frequency = frequency,
                weekday = weekday,
                hour = hour,
                minute = minute,
                zoneId = zoneId,
                previousOccurrenceMillis = previousOccurrenceMillis,
            )
        val work =
            OneTimeWorkRequest.Builder(MeasurementReminderWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putLong(KEY_SCHEDULED_OCCURRENCE, triggerAt)
                        .build(),
                )
                .setInitialDelay(
                    (triggerAt - now).coerceAtLeast(0L),
                    TimeUnit.MILLISECONDS,
                )
                .build()
        // REPLACE drops any earlier pending request, so rescheduling with new settings never
        // leaves two reminders queued.
        wm.enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, work)
        Log.d(
            "FitnessReminder",
            "measurementReminder frequency=${frequency.name} next=${
                Instant.ofEpochMilli(triggerAt).atZone(zoneId).toLocalDateTime()
            } timezone=${zoneId.id}",
        )
    }

    /**
     * Returns 0 when the key is missing, which callers treat as having no previous occurrence.
     */
    fun scheduledOccurrenceMillis(input: Data): Long =
        input.getLong(KEY_SCHEDULED_OCCURRENCE, 0L)
}
