/*
 * Converts exercise feedback into a payload, sending loadLocation, extraMuscles and fatigue by
 * their name strings.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.ExerciseFeedback

/**
 * When comment is blank, note is sent in its place.
 */
fun ExerciseFeedback.toPayload(slug: String, name: String) = ExerciseFeedbackPayload(
    exerciseSlug = slug,
    exerciseName = name,
    loadLocation = loadLocation.name,
    extraMuscles = extraMuscles.name,
    pain = pain,
    fatigue = fatigue.name,
    comment = comment.ifBlank { note },
)
