/*
 * Holds the isPro flag and measurement reminder settings; by default reminders are weekly with
 * push off.
 */
package com.lannera.aitrainer.feature.measurements

import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.time.DayOfWeek

/**
 * A disabled push still keeps its hour, minute and weekday values.
 */
data class MeasurementChartUiState(
    val isPro: Boolean = false,
    val frequency: MeasurementReminderFrequency = MeasurementReminderFrequency.WEEKLY,
    val pushEnabled: Boolean = false,
    val pushHour: Int = 9,
    val pushMinute: Int = 0,
    val pushWeekday: DayOfWeek = DayOfWeek.MONDAY
)
