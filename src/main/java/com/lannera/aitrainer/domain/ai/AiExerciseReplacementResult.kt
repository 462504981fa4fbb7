/*
 * Success value of suggestExerciseReplacement: the proposed exercise's slug, name and explanation.
 */
package com.lannera.aitrainer.domain.ai

data class AiExerciseReplacementResult(
    val replacementSlug: String,
    val replacementName: String,
    val explanation: String
)
