/*
 * One recorded achievement value for an exercise, with its metric, source workout, place and pain
 * flag; the id defaults to a random UUID.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

data class AchievementEntry(
    val id: String = UUID.randomUUID().toString(),
    val exerciseSlug: String,
    val exerciseName: String,
    val recordedAtMillis: Long,
    val metricType: AchievementMetricType,
    val value: Float,
    val setsSummary: String,
    val sourceWorkoutId: String,
    val pain: Boolean,
    val place: TrainingPlace,
    val muscleContext: String,
    val goalContext: String,
)
