/*
 * Bundles one week's scheduled workouts, starting at weekStart, under a title; the id defaults to
 * a random UUID.
 */
package com.lannera.aitrainer.domain.model

import java.time.LocalDate
import java.util.UUID

data class WorkoutPlan(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val weekStart: LocalDate,
    val workouts: List<ScheduledWorkout>,
    val explanation: String = "",
)
