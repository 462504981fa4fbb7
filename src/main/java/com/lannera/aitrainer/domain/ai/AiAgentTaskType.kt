/*
 * Lists the five kinds of task the AI agent handles, one constant for each.
 */
package com.lannera.aitrainer.domain.ai

/**
 * Поддерживаемые задачи AI-агента.
 */
enum class AiAgentTaskType {
    WORKOUT_ANALYSIS,
    PLAN_CORRECTION,
    MEASUREMENT_ANALYSIS,
    GOAL_CONFLICT_ANALYSIS,
    MEASUREMENT_REMINDER,
}
