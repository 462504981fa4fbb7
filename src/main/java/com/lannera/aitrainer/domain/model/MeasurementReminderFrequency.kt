/*
 * Three fixed reminder intervals; the enum attaches no day counts to them.
 */
package com.lannera.aitrainer.domain.model

enum class MeasurementReminderFrequency { WEEKLY, BIWEEKLY, MONTHLY }
