/*
 * Carries everything one AI agent call needs: account, tier, language and task type, plus optional
 * profile, goals, restricted body areas, plan and workout JSON, exercise feedback, measurements,
 * sensor and media data, and safety rules. Only the first four values must be given; every other
 * field defaults to empty, null or the built-in constraint list.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.MeasurementEntry

/**
 * Passing safetyConstraints replaces the default list entirely rather than adding to it, so a
 * caller wanting extra rules must include defaultSafetyConstraints() itself.
 */
data class AiAgentRequest(
    val accountId: String?,
    val subscriptionTier: String,
    val language: String,
    val taskType: AiAgentTaskType,
    val profileSummary: Map<String, String> = emptyMap(),
    val primaryGoal: String? = null,
    val secondaryGoals: List<String> = emptyList(),
    val targetMuscleGroups: List<String> = emptyList(),
    val avoidGrowthAreas: List<String> = emptyList(),
    val healthLimitations: List<String> = emptyList(),
    val injuryZones: List<String> = emptyList(),
    val currentPlanJson: String? = null,
    val completedWorkoutJson: String? = null,
    val exerciseFeedback: List<ExerciseFeedbackPayload> = emptyList(),
    val latestMeasurements: List<MeasurementEntry> = emptyList(),
    val measurementFreshnessDays: Int? = null,
    val sensorSummary: Map<String, String>? = null,
    val mediaMetadata: List<MediaAttachmentMeta> = emptyList(),
    val safetyConstraints: List<String> = defaultSafetyConstraints()
) {
    companion object {
        /**
         * The list is rebuilt on each call, so each request made with the default gets its own
         * list of these nine snake_case codes.
         */
        fun defaultSafetyConstraints(): List<String> = listOf(
            "no_volume_increase_over_20_percent_weekly",
            "no_weight_increase_on_pain",
            "no_weight_increase_on_rpe_9_10",
            "minimal_plan_changes",
            "no_medical_diagnosis",
            "no_confident_muscle_growth_without_fresh_measurements",
            "restore_consistency_after_missed_workouts",
            "respect_primary_goal",
            "respect_excluded_exercises"
        )
    }
}
