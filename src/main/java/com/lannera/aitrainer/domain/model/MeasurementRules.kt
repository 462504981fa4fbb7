/*
 * Lists the measurement fields that must be recorded, whether a photo is optional, and repeat
 * intervals in days.
 */
package com.lannera.aitrainer.domain.model

data class MeasurementRules(
    val requiredFields: List<MeasurementField>,
    val optionalPhoto: Boolean,
    val intervalDays: Int,
    val weightIntervalDays: Int? = null
)
