/*
 * Holds the user's feedback on a single exercise: pain is a yes/no flag, and the other fields are
 * strings.
 */
package com.lannera.aitrainer.domain.ai

data class AiExerciseFeedbackPayload(
    val loadLocation: String,
    val extraMuscles: String,
    val pain: Boolean,
    val fatigue: String,
    val comment: String,
)
