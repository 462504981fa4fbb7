/*
 * Describes one finished workout as input to the energy reserve: planned versus completed
 * duration, exercises and sets, reps, effort ratings, and pain and fatigue signals, plus the
 * trainee's level, age and count of health limitation categories.
 */
package com.lannera.aitrainer.data.energy

import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace

/**
 * Both effort fields, averageRpe and maxRpe, are nullable, so a workout may come without effort
 * ratings.
 */
data class EnergyReserveWorkoutInput(
    val workoutId: String,
    val completedAtMillis: Long,
    val actualDurationMinutes: Double,
    val plannedDurationMinutes: Double,
    val place: TrainingPlace,
    val plannedExercises: Int,
    val completedExercises: Int,
    val plannedSets: Int,
    val completedSets: Int,
    val totalReps: Int,
    val averageRpe: Double?,
    val maxRpe: Int?,
    val painfulExerciseCount: Int,
    val severeFatigue: Boolean,
    val trainingLevel: TrainingLevel,
    val age: Int,
    val healthLimitationCategoryCount: Int
)
