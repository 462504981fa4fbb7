/*
 * Carries reminder text, the list of field names it concerns, and a day count until due.
 */
package com.lannera.aitrainer.domain.ai

data class MeasurementReminderPayload(
    val message: String,
    val fields: List<String>,
    val dueInDays: Int,
)
