/*
 * Holds a readiness score, optional sleep hours and resting heart rate, and a feeling as text.
 */
package com.lannera.aitrainer.domain.model

data class ReadinessSummary(
    val score: Int,
    val sleepHours: Float?,
    val restingHr: Int?,
    val feeling: String
)
