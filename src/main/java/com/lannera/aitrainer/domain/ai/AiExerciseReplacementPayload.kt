/*
 * Input to AiGateway.suggestExerciseReplacement: the exercise, language, main goal, things to
 * avoid and limitations.
 */
package com.lannera.aitrainer.domain.ai

data class AiExerciseReplacementPayload(
    val language: String,
    val exerciseSlug: String,
    val exerciseName: String,
    val mainGoal: String,
    val avoid: List<String>,
    val limitations: List<String>
)
