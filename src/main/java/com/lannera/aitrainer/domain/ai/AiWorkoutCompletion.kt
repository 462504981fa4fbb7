/*
 * Holds a session id and a nullable finish time in milliseconds.
 */
package com.lannera.aitrainer.domain.ai

data class AiWorkoutCompletion(
    val sessionId: String,
    val finishedAtMillis: Long?,
)
