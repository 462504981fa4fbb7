/*
 * Describes one exercise in a plan: target muscle, sets, reps, weight, rest time and a technique
 * tip.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * Reps are kept as text, weight may be null, and place defaults to gym.
 */
data class PlannedExercise(
    val id: String = UUID.randomUUID().toString(),
    val slug: String,
    val name: String,
    val targetMuscle: String,
    val plannedSets: Int,
    val plannedReps: String,
    val plannedWeightKg: Float?,
    val restSec: Int,
    val techniqueTip: String,
    val place: TrainingPlace = TrainingPlace.GYM
)
