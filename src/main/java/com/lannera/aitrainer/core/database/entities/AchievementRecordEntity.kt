package com.lannera.aitrainer.core.database.entities

/**
 * Only previousRecordValue may be null; every other field needs a value.
 */
data class AchievementRecordEntity(
    val exerciseSlug: String,
    val exerciseName: String,
    val metricType: String,
    val recordValue: Float,
    val recordDateMillis: Long,
    val previousRecordValue: Float?
)
