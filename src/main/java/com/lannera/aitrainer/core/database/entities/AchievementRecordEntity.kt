/*
 * Room row holding one record value per exercise: exerciseSlug is the primary key, and
 * previousRecordValue is the only nullable column.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "achievement_records")
data class AchievementRecordEntity(
    @PrimaryKey val exerciseSlug: String,
    val exerciseName: String,
    val metricType: String,
    val recordValue: Float,
    val recordDateMillis: Long,
    val previousRecordValue: Float?
)
