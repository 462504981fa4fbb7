/*
 * Room entity for workout_sessions rows; exercises are stored as JSON text, and the plan id, start
 * and finish times and summary may each be null.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workout_sessions")
data class WorkoutSessionEntity(
    @PrimaryKey val id: String,
    val planId: String?,
    val title: String,
    val status: String,
    val startedAtMillis: Long?,
    val finishedAtMillis: Long?,
    val exercisesJson: String,
    val aiSummary: String?,
)
