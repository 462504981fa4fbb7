/*
 * Bundles the user's language, subscription, goals, limits, equipment, health summary and one
 * session into a single workout-analysis request.
 */
package com.lannera.aitrainer.domain.ai

/**
 * The completion field is JVM-transient, so serializers that honor that modifier skip it; it
 * defaults to null.
 */
data class AiWorkoutAnalysisPayload(
    val language: String,
    val subscription: SubscriptionStatus,
    val mainGoal: String,
    val secondaryGoals: List<String>,
    val avoid: List<String>,
    val limitations: List<String>,
    val trainingLevel: String?,
    val equipment: List<String>,
    val healthSummary: AiHealthSummary?,
    val session: AiSessionPayload,
    @Transient val completion: AiWorkoutCompletion? = null
)
