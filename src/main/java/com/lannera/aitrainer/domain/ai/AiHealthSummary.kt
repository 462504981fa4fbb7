/*
 * Health metrics in which every field is nullable, so any may be absent.
 */
package com.lannera.aitrainer.domain.ai

data class AiHealthSummary(
    val readinessScore: Int?,
    val sleepHours: Float?,
    val restingHr: Int?
)
