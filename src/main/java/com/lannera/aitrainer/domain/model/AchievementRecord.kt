/*
 * Stores an exercise's record value for one metric, its millisecond timestamp, and an optional
 * earlier value.
 */
package com.lannera.aitrainer.domain.model

data class AchievementRecord(
    val exerciseSlug: String,
    val exerciseName: String,
    val metricType: AchievementMetricType,
    val recordValue: Float,
    val recordDateMillis: Long,
    val previousRecordValue: Float? = null
)
