/*
 * Room row for one muscle-group goal with its type, priority and weekly frequency, keyed by id.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "muscle_goals")
data class MuscleGoalEntity(
    @PrimaryKey val id: String,
    val muscleGroup: String,
    val goalType: String,
    val priority: String,
    val frequencyPerWeek: Int
)
