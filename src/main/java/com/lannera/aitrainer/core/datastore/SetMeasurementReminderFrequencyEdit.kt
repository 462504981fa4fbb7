/*
 * Saves how often measurement reminders repeat, writing the MeasurementReminderFrequency constant
 * name as text into a preferences edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency

internal fun setMeasurementReminderFrequencyEdit(
    preferences: MutablePreferences,
    frequency: MeasurementReminderFrequency,
) {
    preferences[UserPreferences.KEY_MEASUREMENT_FREQUENCY] = frequency.name
}
