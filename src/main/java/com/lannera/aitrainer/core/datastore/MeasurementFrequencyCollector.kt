/*
 * Turns each Preferences snapshot into a MeasurementReminderFrequency for the wrapped collector,
 * defaulting to WEEKLY when the stored name is missing or matches no constant.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import kotlinx.coroutines.flow.FlowCollector

internal class MeasurementFrequencyCollector(
    private val collector: FlowCollector<MeasurementReminderFrequency>,
    private val userPreferences: UserPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val freq = try {
            // A missing key substitutes "WEEKLY", which parses directly; an unrecognized stored
            // string makes valueOf throw, and the catch below returns WEEKLY.
            MeasurementReminderFrequency.valueOf(
                value[UserPreferences.KEY_MEASUREMENT_FREQUENCY]
                    ?: MeasurementReminderFrequency.WEEKLY.name,
            )
        } catch (e: Throwable) {
            MeasurementReminderFrequency.WEEKLY
        }
        collector.emit(freq)
    }
}
