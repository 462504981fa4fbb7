/*
 * Declares two suspend AI calls that each return a plain String.
 */
package com.lannera.aitrainer.domain.repository

interface AiRepository {
    suspend fun analyzeWorkout(sessionId: String, brief: Boolean): String
    suspend fun recommendReplacement(exerciseSlug: String): String
}
