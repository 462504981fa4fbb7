/*
 * Tracks the user's response to an AI plan adaptation.
 */
package com.lannera.aitrainer.domain.ai

enum class AiPlanDecision {
    /**
     * Default decision for a new AiPlanAdaptationRecord.
     */
    PENDING,
    ACCEPTED,
    DECLINED
}
