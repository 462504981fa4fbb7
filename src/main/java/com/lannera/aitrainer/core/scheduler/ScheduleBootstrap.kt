/*
 * At app start, reads the current value of each stored preference and re-applies the schedules
 * from them, in this order: measurement reminder, then auto-backup, then Pro-expiry reminder.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import com.lannera.aitrainer.core.datastore.UserPreferences
import java.time.DayOfWeek
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class ScheduleBootstrap @Inject constructor(
    private val prefs: UserPreferences,
) {
    suspend fun onAppStart(context: Context) {
        AppNotifications.ensureChannel(context)
        // Each first() suspends until its flow emits once. The stored weekday is clamped to 1..7
        // so DayOfWeek.of does not throw: 0 becomes Monday and 9 becomes Sunday.
        scheduleMeasurementReminder(
            context = context,
            enabled = prefs.measurementPushEnabled.first(),
            hour = prefs.measurementPushHour.first(),
            minute = prefs.measurementPushMinute.first(),
            frequency = prefs.measurementReminderFrequency.first(),
            weekday = DayOfWeek.of(prefs.measurementPushWeekday.first().coerceIn(1, 7)),
        )
        scheduleAutoBackup(
            context = context,
            enabled = prefs.backupAutoEnabled.first(),
            frequency = prefs.backupFrequency.first(),
            destination = prefs.backupDestination.first(),
        )
        ProExpiryReminderWorkScheduler.schedule(context, prefs.proExpiresAt.first())
    }
}
