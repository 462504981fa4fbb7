package com.lannera.aitrainer.domain.ai

// ─── Goal conflict ────────────────────────────────────────────────────────────

data class AiGoalConflictPayload(
    val language: String,
    val mainGoal: String,
    val muscleGoals: List<AiMuscleGoalPayload>
)
