/*
 * Declares the suspend calls the domain makes to the AI service, one per feature, each pairing a
 * payload type with a result type wrapped in Result.
 */
package com.lannera.aitrainer.domain.ai

interface AiGateway {
    suspend fun rebuildPlan(payload: AiPlanRebuildPayload): Result<AiPlanRebuildResult>
    suspend fun analyzeWorkout(payload: AiWorkoutAnalysisPayload): Result<AiWorkoutAnalysisResult>
    /**
     * The default fails with SERVICE_UNAVAILABLE, so implementations that don't override it report
     * confirmation as unavailable.
     */
    suspend fun confirmWorkoutAnalysis(workoutId: String, requestId: String): Result<Unit> =
        Result.failure(AiGatewayException(AiGatewayErrorCode.SERVICE_UNAVAILABLE))
    suspend fun analyzeGoalConflict(payload: AiGoalConflictPayload): Result<AiGoalConflictResult>
    suspend fun analyzeTechnique(payload: AiTechniqueAnalysisPayload): Result<AiTechniqueAnalysisResult>
    suspend fun suggestExerciseReplacement(payload: AiExerciseReplacementPayload): Result<AiExerciseReplacementResult>
}
