/*
 * Computes the reminder instants 7, 3 and 1 days before an expiry, keeps only those still in the
 * future, and pairs each one with its day count.
 */
package com.lannera.aitrainer.core.scheduler

import java.util.concurrent.TimeUnit

object ProExpiryReminderSchedule {
    val reminderDays = listOf(7, 3, 1)

    fun triggers(
        expiresAtMillis: Long,
        nowMillis: Long,
    ): List<Pair<Int, Long>> =
        reminderDays.mapNotNull { days ->
            val trigger = expiresAtMillis - TimeUnit.DAYS.toMillis(days.toLong())
            if (trigger <= nowMillis) null else days to trigger
        }
}
