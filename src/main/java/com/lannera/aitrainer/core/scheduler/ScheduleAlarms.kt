/*
 * Top-level functions that pass measurement-reminder and auto-backup settings unchanged to their
 * scheduler objects.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Context
import com.lannera.aitrainer.core.backup.BackupWorkScheduler
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.time.DayOfWeek

/**
 * Weekday defaults to Monday, and hour and minute pass through here without range checks.
 */
fun scheduleMeasurementReminder(
    context: Context,
    enabled: Boolean,
    hour: Int,
    minute: Int,
    frequency: MeasurementReminderFrequency,
    weekday: DayOfWeek = DayOfWeek.MONDAY,
) {
    MeasurementReminderWorkScheduler.schedule(context, enabled, hour, minute, frequency, weekday)
}

/**
 * Destination defaults to the device when omitted, and all four values go to BackupWorkScheduler.
 */
fun scheduleAutoBackup(
    context: Context,
    enabled: Boolean,
    frequency: BackupFrequency,
    destination: BackupDestination = BackupDestination.DEVICE,
) {
    BackupWorkScheduler.schedule(context, enabled, frequency, destination)
}
