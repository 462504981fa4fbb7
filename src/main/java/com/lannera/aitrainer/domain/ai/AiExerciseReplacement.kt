/*
 * Describes replacing fromExercise with toExercise; the reason may be left out.
 */
package com.lannera.aitrainer.domain.ai

data class AiExerciseReplacement(
    val fromExercise: String,
    val toExercise: String,
    val reason: String = "",
)
