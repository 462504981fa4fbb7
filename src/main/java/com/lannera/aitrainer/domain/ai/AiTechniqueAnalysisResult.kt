/*
 * Holds a technique analysis outcome: only summary is required, every list defaults to empty and
 * score stays null unless given.
 */
package com.lannera.aitrainer.domain.ai

data class AiTechniqueAnalysisResult(
    val score: Float? = null,
    val summary: String,
    val goodPoints: List<String> = emptyList(),
    val visibleLimitations: List<String> = emptyList(),
    val mistakes: List<AiTechniqueMistake> = emptyList(),
    val safetyFlags: List<String> = emptyList(),
    val nextAttemptCues: List<String> = emptyList(),
    val planAdjustmentSuggestions: List<String> = emptyList(),
    val disclaimer: String = "",
)
