package com.lannera.aitrainer.domain.ai

/**
 * Данные упражнения для AI-агента: план, фактические подходы и отзыв.
 */
data class AiExercisePayload(
    val id: String,
    val slug: String,
    val name: String,
    val targetMuscle: String,
    val plannedWeightKg: Float?,
    val plannedReps: Int,
    val actualSets: List<AiSetPayload>,
    val feedback: AiExerciseFeedbackPayload? = null,
)
