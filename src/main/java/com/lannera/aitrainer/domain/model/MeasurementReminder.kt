/*
 * Immutable reminder that lists a due time, the fields to measure, an explanation and overdue
 * days, which default to zero.
 */
package com.lannera.aitrainer.domain.model

data class MeasurementReminder(
    val dueAtMillis: Long,
    val fields: List<MeasurementField>,
    val explanation: String,
    val daysOverdue: Int = 0,
)
