/*
 * Holds one planned workout: its day label, title, length in minutes, goal, exercises, place,
 * status string, priority muscles and a separate exercise history list.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * A new instance gets a fresh random UUID as its id unless one is passed, while copy() keeps the
 * existing id.
 */
data class ScheduledWorkout(
    val id: String = UUID.randomUUID().toString(),
    val dayLabel: String,
    val title: String,
    val durationMin: Int,
    val goal: String,
    val exercises: List<PlannedExercise>,
    val place: TrainingPlace = TrainingPlace.GYM,
    /** Workout status: "scheduled", "completed", "skipped". */
    val status: String = WORKOUT_STATUS_SCHEDULED,
    val priorityMuscles: List<String> = emptyList(),
    val exerciseHistory: List<PlannedExercise> = emptyList(),
) {
    /**
     * These are the status values, and new workouts start as scheduled; status is a plain String,
     * so other strings are not rejected.
     */
    companion object {
        const val WORKOUT_STATUS_SCHEDULED = "scheduled"
        const val WORKOUT_STATUS_COMPLETED = "completed"
        const val WORKOUT_STATUS_SKIPPED = "skipped"
    }
}
