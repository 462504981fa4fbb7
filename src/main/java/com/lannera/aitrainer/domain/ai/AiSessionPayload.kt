/*
 * Bundles a session's duration in minutes with its exercise payloads.
 */
package com.lannera.aitrainer.domain.ai

data class AiSessionPayload(
    val durationMin: Int,
    val exercises: List<AiExercisePayload>
)
