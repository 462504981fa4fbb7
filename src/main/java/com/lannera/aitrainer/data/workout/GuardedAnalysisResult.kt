/*
 * Pairs an optional workout report with an optional AI gateway error code, and the error defaults
 * to null.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.model.WorkoutReport

data class GuardedAnalysisResult(
    val report: WorkoutReport?,
    val error: AiGatewayErrorCode? = null
)
