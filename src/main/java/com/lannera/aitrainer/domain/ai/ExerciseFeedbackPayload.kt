/*
 * Groups one exercise's feedback; pain is a boolean, the rest are strings, none nullable.
 */
package com.lannera.aitrainer.domain.ai

data class ExerciseFeedbackPayload(
    val exerciseSlug: String,
    val exerciseName: String,
    val loadLocation: String,
    val extraMuscles: String,
    val pain: Boolean,
    val fatigue: String,
    val comment: String,
)
