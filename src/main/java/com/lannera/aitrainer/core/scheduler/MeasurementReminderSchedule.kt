/*
 * Works out, in a given time zone, when the recurring measurement reminder fires next. The public
 * entry point, nextTriggerMillis, either starts from the configured weekday and time or continues
 * from the last scheduled occurrence, then keeps stepping by the chosen frequency until the result
 * is strictly after now. Weekly and biweekly steps add whole weeks. Monthly steps keep the same
 * weekday and week-of-month.
 */
package com.lannera.aitrainer.core.scheduler

import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

/**
 * Next occurrence of the recurring measurement reminder in the user's zone. Fires on the local
 * calendar, so the wall-clock time is preserved in that zone.
 */
object MeasurementReminderSchedule {

    /**
     * When previousOccurrenceMillis is given, weekday, hour and minute are ignored, and the chain
     * keeps the previous occurrence's weekday and wall-clock time.
     */
    fun nextTriggerMillis(
        nowMillis: Long,
        frequency: MeasurementReminderFrequency,
        weekday: DayOfWeek,
        hour: Int,
        minute: Int,
        zoneId: ZoneId = ZoneId.systemDefault(),
        previousOccurrenceMillis: Long? = null,
    ): Long {
        val now = Instant.ofEpochMilli(nowMillis).atZone(zoneId)
        var candidate =
            if (previousOccurrenceMillis != null) {
                nextRecurringOccurrence(
                    Instant.ofEpochMilli(previousOccurrenceMillis).atZone(zoneId),
                    frequency,
                )
            } else {
                initialOccurrence(now, weekday, hour, minute)
            }
        // Skips occurrences that are already past, for example after a long delay. Each step moves
        // forward by at least a week, so the loop ends and the result is always after now.
        while (!candidate.isAfter(now)) {
            candidate = nextRecurringOccurrence(candidate, frequency)
        }
        return candidate.toInstant().toEpochMilli()
    }

    fun initialOccurrence(
        now: ZonedDateTime,
        weekday: DayOfWeek,
        hour: Int,
        minute: Int,
    ): ZonedDateTime {
        // Out-of-range hour or minute values are clamped rather than thrown on. nextOrSame picks
        // today if today is the requested weekday.
        val p = now.with(TemporalAdjusters.nextOrSame(weekday)).withHour(hour.coerceIn(0, 23)).withMinute(minute.coerceIn(0, 59)).withSecond(0).withNano(0)
        // Example: on a Monday at 10:00, asking for Monday at 09:00 gives today 09:00, which is
        // not after now, so the result becomes next Monday 09:00.
        return if (p.isAfter(now)) p else p.plusWeeks(1)
    }

    fun nextRecurringOccurrence(
        previous: ZonedDateTime,
        frequency: MeasurementReminderFrequency,
    ): ZonedDateTime =
        when (frequency) {
            MeasurementReminderFrequency.WEEKLY -> previous.plusWeeks(1)
            MeasurementReminderFrequency.BIWEEKLY -> previous.plusWeeks(2)
            MeasurementReminderFrequency.MONTHLY -> nextMonthlyWeekday(previous)
        }

    // Same weekday in the same week of the next month; falls back to that month's last such weekday.
    private fun nextMonthlyWeekday(previous: ZonedDateTime): ZonedDateTime {
        // Zero-based week index within the month. Day 15 gives (15-1)/7 = 2, the third such
        // weekday. Days 29 to 31 give 4, a fifth occurrence that many months lack.
        val weekOfMonth = (previous.dayOfMonth - 1) / 7
        val nextMonth = previous.plusMonths(1).withDayOfMonth(1)
        var candidate =
            nextMonth
                .with(TemporalAdjusters.nextOrSame(previous.dayOfWeek))
                .plusWeeks(weekOfMonth.toLong())
        // The week offset ran past the end of the month.
        if (candidate.month != nextMonth.month) {
            candidate = nextMonth.with(TemporalAdjusters.lastInMonth(previous.dayOfWeek))
        }
        return candidate
            .withHour(previous.hour)
            .withMinute(previous.minute)
            .withSecond(0)
            .withNano(0)
    }
}
