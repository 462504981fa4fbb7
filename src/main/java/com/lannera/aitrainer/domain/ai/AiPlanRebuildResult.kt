/*
 * Immutable outcome of a plan rebuild: title, explanation, optional summaries, structured changes
 * and source metadata.
 */
package com.lannera.aitrainer.domain.ai

import kotlin.collections.emptyList

/**
 * analyzedAtMillis defaults to the system clock time when the object is constructed; provider,
 * model and requestId stay null unless set.
 */
data class AiPlanRebuildResult(
    val planTitle: String,
    val explanation: String,
    val adjustments: List<String> = emptyList(),
    val planSummary: String = "",
    val readinessAssessment: String = "",
    val changes: List<AiPlanStructuredChange> = emptyList(),
    val provider: String? = null,
    val model: String? = null,
    val requestId: String? = null,
    val analyzedAtMillis: Long = System.currentTimeMillis(),
)
