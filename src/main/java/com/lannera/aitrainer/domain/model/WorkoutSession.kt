/*
 * Holds a workout session as an immutable record of its status, timing, exercises, exercise
 * ordering and rest-timer state.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

/**
 * The id defaults to a fresh random UUID string for each new instance, while copy() keeps it.
 * Status starts as DRAFT, and timing, rest and summary fields stay null until set.
 */
data class WorkoutSession(
    val id: String = UUID.randomUUID().toString(),
    val planId: String?,
    val title: String,
    val status: SessionStatus = SessionStatus.DRAFT,
    val startedAtMillis: Long? = null,
    val finishedAtMillis: Long? = null,
    val exercises: List<ActiveExercise> = emptyList(),
    val originalExerciseOrder: List<String> = emptyList(),
    val completedExerciseOrder: List<String> = emptyList(),
    val currentExerciseIndex: Int = 0,
    val restTargetEndAtMillis: Long? = null,
    val restExerciseId: String? = null,
    val restCompletedSetIndex: Int? = null,
    val restStartedAtMillis: Long? = null,
    val restDurationSec: Int? = null,
    val aiSummary: String? = null
)
