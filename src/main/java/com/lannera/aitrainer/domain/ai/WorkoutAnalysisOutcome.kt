/*
 * Pairs a required local analysis result with an optional pro one. The defaults describe a
 * local-only outcome: source LOCAL, pro status IDLE, no error, and outcome not known.
 */
package com.lannera.aitrainer.domain.ai

data class WorkoutAnalysisOutcome(
    val localResult: AiWorkoutAnalysisResult,
    val proResult: AiWorkoutAnalysisResult? = null,
    val source: AnalysisSource = AnalysisSource.LOCAL,
    val proStatus: ProAnalysisStatus = ProAnalysisStatus.IDLE,
    val errorCode: AiGatewayErrorCode? = null,
    val outcomeKnown: Boolean = false,
)
