/*
 * Holds health readings in which each metric is nullable, so any one may be absent even while
 * connected is true.
 */
package com.lannera.aitrainer.domain.model

data class HealthSnapshot(
    val connected: Boolean,
    val sleepHours: Float?,
    val restingHr: Int?,
    val stepsYesterday: Int?,
    val weightKg: Float?
)
