/*
 * Room entity for rows of workout_history, each keyed by an id the caller must supply, with its
 * report stored as JSON text.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workout_history")
data class WorkoutHistoryEntity(
    @PrimaryKey val id: String,
    val title: String,
    val dateMillis: Long,
    val durationMin: Int,
    val setsCompleted: Int,
    val summary: String,
    val reportJson: String,
)
