/*
 * Carries one exercise metric's old and new record values; oldValue is nullable and has no
 * default.
 */
package com.lannera.aitrainer.domain.model

data class AchievementRecordChange(
    val exerciseSlug: String,
    val exerciseName: String,
    val metricType: AchievementMetricType,
    val oldValue: Float?,
    val newValue: Float,
    val recordDateMillis: Long
)
