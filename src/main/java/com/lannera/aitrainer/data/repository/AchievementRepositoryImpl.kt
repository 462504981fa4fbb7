package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import com.lannera.aitrainer.domain.model.AchievementEntry
import com.lannera.aitrainer.domain.model.AchievementMetricType
import com.lannera.aitrainer.domain.model.AchievementRecord
import com.lannera.aitrainer.domain.model.TrainingPlace

fun AchievementEntryEntity.toDomain() = AchievementEntry(
    id = id,
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    recordedAtMillis = recordedAtMillis,
    metricType = metricType.toAchievementMetricType(),
    value = value,
    setsSummary = setsSummary,
    sourceWorkoutId = sourceWorkoutId,
    pain = pain,
    place = runCatching { TrainingPlace.valueOf(place) }.getOrDefault(TrainingPlace.GYM),
    muscleContext = muscleContext,
    goalContext = goalContext,
)

fun AchievementRecordEntity.toDomain() = AchievementRecord(
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    metricType = metricType.toAchievementMetricType(),
    recordValue = recordValue,
    recordDateMillis = recordDateMillis,
    previousRecordValue = previousRecordValue,
)

fun AchievementEntry.toEntity() = AchievementEntryEntity(
    id = id,
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    recordedAtMillis = recordedAtMillis,
    metricType = metricType.storageName(),
    value = value,
    setsSummary = setsSummary,
    sourceWorkoutId = sourceWorkoutId,
    pain = pain,
    place = place.name,
    muscleContext = muscleContext,
    goalContext = goalContext,
)

fun AchievementRecord.toEntity() = AchievementRecordEntity(
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    metricType = metricType.storageName(),
    recordValue = recordValue,
    recordDateMillis = recordDateMillis,
    previousRecordValue = previousRecordValue,
)

private fun String.toAchievementMetricType(): AchievementMetricType = when (lowercase()) {
    "kg" -> AchievementMetricType.KG
    "min" -> AchievementMetricType.MIN
    "sec" -> AchievementMetricType.SEC
    else -> AchievementMetricType.REPS
}

private fun AchievementMetricType.storageName(): String = when (this) {
    AchievementMetricType.KG -> "kg"
    AchievementMetricType.REPS -> "reps"
    AchievementMetricType.MIN -> "min"
    AchievementMetricType.SEC -> "sec"
}
