package com.lannera.aitrainer.core.database.entities

/**
 * Immutable; edits go through copy(), which keeps the same id unless overridden.
 */
data class MuscleGoalEntity(
    val id: String,
    val muscleGroup: String,
    val goalType: String,
    val priority: String,
    val frequencyPerWeek: Int
)
