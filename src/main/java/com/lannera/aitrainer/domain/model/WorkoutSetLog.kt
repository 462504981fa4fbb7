/*
 * Holds one logged set, pairing planned reps and weight with actual results.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * Actual values, rpe and weight stay null until recorded.
 */
data class WorkoutSetLog(
    val id: String = UUID.randomUUID().toString(),
    val setNumber: Int,
    val plannedReps: Int,
    val plannedWeightKg: Float?,
    val actualReps: Int? = null,
    val actualWeightKg: Float? = null,
    val rpe: Int? = null,
    val pain: Boolean = false,
    val completed: Boolean = false
)
