/*
 * Holds the outcome of a workout analysis, with load assessment, risk flags, next-session
 * adjustments, exercise replacements, recovery advice, plus optional provider, model and request
 * id.
 */
package com.lannera.aitrainer.domain.ai

/**
 * Only summary is required, and every other field defaults to empty or null; analyzedAtMillis
 * takes the current wall-clock time at construction unless one is passed in.
 */
data class AiWorkoutAnalysisResult(
    val summary: String,
    val loadAssessment: String = "",
    val riskFlags: List<String> = emptyList(),
    val nextSessionAdjustments: List<AiSessionAdjustment> = emptyList(),
    val techniqueFocus: List<String> = emptyList(),
    val nextWorkoutFocus: List<String> = emptyList(),
    val measurementRecommendations: List<String> = emptyList(),
    val exerciseReplacements: List<AiExerciseReplacement> = emptyList(),
    val recoveryAdvice: List<String> = emptyList(),
    val explanation: String = "",
    val nextWorkoutPlan: String = "",
    val provider: String? = null,
    val model: String? = null,
    val requestId: String? = null,
    val analyzedAtMillis: Long = System.currentTimeMillis()
)
