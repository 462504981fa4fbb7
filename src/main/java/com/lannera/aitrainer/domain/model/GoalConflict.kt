/*
 * Pairs a text message describing a goal conflict with a text recommendation.
 */
package com.lannera.aitrainer.domain.model

data class GoalConflict(
    val message: String,
    val recommendation: String
)
