/*
 * Records one workout's analysis progress. The defaults describe an unconfirmed operation with no
 * request id and no error yet.
 */
package com.lannera.aitrainer.domain.ai

data class WorkoutAnalysisOperation(
    val workoutId: String,
    val completedAtMillis: Long,
    val phase: WorkoutAnalysisPhase,
    val requestId: String? = null,
    val confirmed: Boolean = false,
    val error: AiGatewayErrorCode? = null,
)
