/*
 * Records one AI plan analysis: proposed changes, which were applied or not, the resulting
 * mutations, and the user's decision on it.
 */
package com.lannera.aitrainer.domain.ai

/**
 * Defaults are evaluated at construction: the count equals mutations.size and the timestamp is the
 * current time; copy() keeps both unless they are passed explicitly.
 */
data class AiPlanAdaptationRecord(
    val planSummary: String = "",
    val readinessAssessment: String = "",
    val proposedChanges: List<AiPlanStructuredChange> = emptyList(),
    val appliedChanges: List<AiPlanStructuredChange> = emptyList(),
    val unappliedChanges: List<AiPlanStructuredChange> = emptyList(),
    val targetWorkoutId: String? = null,
    val applicationResult: String = "",
    val mutations: List<AiPlanMutation> = emptyList(),
    val actualAppliedMutationCount: Int = mutations.size,
    val analyzedAtMillis: Long = System.currentTimeMillis(),
    val decision: AiPlanDecision = AiPlanDecision.PENDING
)
