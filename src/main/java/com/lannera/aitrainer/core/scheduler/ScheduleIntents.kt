/*
 * Shared action and extra names, plus a test that matches boot, time-change and time-zone-change
 * broadcasts.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Intent

object ScheduleIntents {
    const val ACTION_MEASUREMENT_REMINDER = "com.lannera.aitrainer.MEASUREMENT_REMINDER"
    const val ACTION_AUTO_BACKUP = "com.lannera.aitrainer.AUTO_BACKUP"
    const val EXTRA_OPEN_MEASUREMENTS = "open_measurements"
    const val EXTRA_OPEN_SUBSCRIPTION = "open_subscription"

    /**
     * A null action is never in the set, so it returns false.
     */
    fun isReconcileAction(action: String?): Boolean =
        action in setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
        )
}
