/*
 * Holds the flags and optional error code that workoutAnalysisCardState derives for the analysis
 * card.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode

data class WorkoutAnalysisCardState(
    val saved: Boolean,
    val retry: Boolean,
    val enabled: Boolean,
    val expired: Boolean,
    val error: AiGatewayErrorCode?,
)
