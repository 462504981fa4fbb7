/*
 * Turns applied and failed change counts into a status string, and failures combined with any
 * applied change give PARTIAL.
 */
package com.lannera.aitrainer.data.workout

object AiPlanApplicationStatus {
    fun resolve(actualMutationCount: Int, failedCount: Int): String = when {
        actualMutationCount > 0 && failedCount > 0 -> "PARTIAL"
        failedCount > 0 -> "FAILED"
        actualMutationCount > 0 -> "SUCCESS"
        else -> "NO_CHANGE"
    }
}
