/*
 * Room row for one recorded exercise result, keyed by a caller-supplied String id; every property
 * maps to a non-null column of the same name.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "achievement_entries")
data class AchievementEntryEntity(
    @PrimaryKey val id: String,
    val exerciseSlug: String,
    val exerciseName: String,
    val recordedAtMillis: Long,
    val metricType: String,
    val value: Float,
    val setsSummary: String,
    val sourceWorkoutId: String,
    val pain: Boolean,
    val place: String,
    val muscleContext: String,
    val goalContext: String
)
