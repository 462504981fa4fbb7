/*
 * Pairs a planned exercise with its logged sets; feedback, attachments and closed default to null,
 * empty and false.
 */
package com.lannera.aitrainer.domain.model

data class ActiveExercise(
    val exercise: PlannedExercise,
    val sets: List<WorkoutSetLog>,
    val feedback: ExerciseFeedback? = null,
    val mediaAttachments: List<ExerciseMediaAttachment> = emptyList(),
    val closed: Boolean = false
)
