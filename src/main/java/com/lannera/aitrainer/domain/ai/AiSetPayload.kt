/*
 * Holds one set's optional weight, reps and RPE, and whether pain occurred.
 */
package com.lannera.aitrainer.domain.ai

data class AiSetPayload(
    val weightKg: Float?,
    val reps: Int?,
    val rpe: Int?,
    val pain: Boolean
)
