/*
 * Allows a measurement analysis request only when at least two entries exist; an empty or
 * single-entry list returns false.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.MeasurementEntry

object MeasurementAnalysisPolicy {
    const val minimumRecords = 2

    fun canRequest(measurements: List<MeasurementEntry>): Boolean =
        measurements.size >= minimumRecords
}
