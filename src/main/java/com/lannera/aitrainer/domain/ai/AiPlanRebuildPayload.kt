/*
 * Immutable input for rebuilding a plan: language, subscription, goals, the current plan, the
 * completed workout, and optional history and preferences.
 */
package com.lannera.aitrainer.domain.ai

import kotlin.collections.emptyList
import kotlin.collections.emptyMap

/**
 * The nested maps are typed Any?, so their contents are not checked here; recentHistory and
 * preferences default to empty when omitted.
 */
data class AiPlanRebuildPayload(
    val language: String,
    val subscription: SubscriptionStatus,
    val mainGoal: String,
    val secondaryGoals: List<String>,
    val avoid: List<String>,
    val profileGoals: Map<String, Any?>,
    val currentPlan: Map<String, Any?>,
    val completedWorkout: Map<String, Any?>,
    val recentHistory: List<Map<String, Any?>> = emptyList(),
    val preferences: Map<String, Any?> = emptyMap(),
)
