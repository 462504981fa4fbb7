/*
 * Describes one proposed change to an exercise, with its reason and user-facing text.
 */
package com.lannera.aitrainer.domain.ai

data class AiPlanChange(
    val exerciseId: String,
    val changeType: PlanChangeType,
    val reason: String,
    val userVisibleText: String
)
