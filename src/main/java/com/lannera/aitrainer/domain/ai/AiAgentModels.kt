package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.ExerciseFeedback

/**
 * The comment wins unless it is blank or only whitespace; then note is sent.
 */
fun ExerciseFeedback.toPayload(slug: String, name: String) = ExerciseFeedbackPayload(
    slug = slug,
    name = name,
    loadLocation = loadLocation.name,
    extraMuscles = extraMuscles.name,
    pain = pain,
    fatigue = fatigue.name,
    note = comment.ifBlank { note },
)
