/*
 * Exposes the measurement reminder frequency as a cold Flow, handing per-snapshot parsing and the
 * WEEKLY fallback to MeasurementFrequencyCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to reminder frequency; defaults to WEEKLY if missing or invalid. */
internal class MeasurementFrequencyFlow(
    private val upstream: Flow<Preferences>,
    private val userPreferences: UserPreferences,
) : Flow<MeasurementReminderFrequency> {
    /**
     * Every collect starts a fresh upstream collection, and emissions match upstream snapshots in
     * both order and count.
     */
    override suspend fun collect(collector: FlowCollector<MeasurementReminderFrequency>) {
        upstream.collect(MeasurementFrequencyCollector(collector, userPreferences))
    }
}
