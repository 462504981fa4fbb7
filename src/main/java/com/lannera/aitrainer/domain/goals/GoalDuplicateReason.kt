/*
 * Reasons why the goal validator rejects a goal as a duplicate.
 */
package com.lannera.aitrainer.domain.goals

enum class GoalDuplicateReason {
    DUPLICATES_PRIMARY,
    ALREADY_ADDED,
}
