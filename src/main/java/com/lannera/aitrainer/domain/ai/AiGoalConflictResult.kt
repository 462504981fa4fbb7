/*
 * Output of AiGateway.analyzeGoalConflict: the detected conflicts plus recommendation strings.
 */
package com.lannera.aitrainer.domain.ai

data class AiGoalConflictResult(
    val conflicts: List<AiGoalConflictItem>,
    val recommendations: List<String>
)
