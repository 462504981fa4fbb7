/*
 * Every field has a default, so ExerciseFeedback() means target-muscle load, no extra muscles, no
 * pain, medium fatigue and empty texts.
 */
package com.lannera.aitrainer.domain.model

data class ExerciseFeedback(
    val loadLocation: LoadFeltLocation = LoadFeltLocation.TARGET_MUSCLE,
    val extraMuscles: ExtraMuscleInvolvement = ExtraMuscleInvolvement.NONE,
    val pain: Boolean = false,
    val fatigue: FeedbackFatigue = FeedbackFatigue.MEDIUM,
    val comment: String = "",
    val note: String = ""
)
