/*
 * Returns the weight from the most recently recorded entry that has a finite, positive weight,
 * skipping invalid values, or null when no entry qualifies.
 */
package com.lannera.aitrainer.data.measurement

import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField

object MeasurementWeightPolicy {
    fun latestValidWeight(entries: List<MeasurementEntry>): Float? =
        entries.asSequence().mapNotNull { entry ->
            entry.fields[MeasurementField.WEIGHT]
                ?.takeIf { it.isFinite() && it > 0f }
                ?.let { entry.recordedAtMillis to it }
        }.maxByOrNull { it.first }?.second
}
