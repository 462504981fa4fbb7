/*
 * A slot's duration in minutes and its place, defaulting to 30 minutes at the gym.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.TrainingPlace

data class WorkoutSlot(
    val durationMin: Int = 30,
    val place: TrainingPlace = TrainingPlace.GYM,
)
