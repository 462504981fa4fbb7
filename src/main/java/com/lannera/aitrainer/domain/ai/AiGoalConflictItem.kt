/*
 * One goal conflict message, with a severity that defaults to "medium".
 */
package com.lannera.aitrainer.domain.ai

data class AiGoalConflictItem(
    val message: String,
    val severity: String = "medium"
)
