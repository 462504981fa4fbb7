package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.time.DayOfWeek

/** Frequency, enabled flag and weekday of the measurement reminder. */
internal data class MeasurementMenuState(
    val frequency: MeasurementReminderFrequency,
    val enabled: Boolean,
    val weekday: DayOfWeek,
)
