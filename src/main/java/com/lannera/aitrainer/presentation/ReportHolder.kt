/*
 * Singleton holding the last workout report and the ids of sessions being adapted;
 * tryStartAdaptation returns false for an id already present, refusing a duplicate start until
 * finishAdaptation.
 */
package com.lannera.aitrainer.presentation

import com.lannera.aitrainer.domain.model.WorkoutReport

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReportHolder @Inject constructor() {
    var lastReport: WorkoutReport? = null
    private val adaptations = mutableSetOf<String>()

    @Synchronized
    fun tryStartAdaptation(sessionId: String): Boolean = adaptations.add(sessionId)

    @Synchronized
    fun finishAdaptation(sessionId: String) {
        adaptations.remove(sessionId)
    }

    @Synchronized
    fun isAdapting(sessionId: String): Boolean = sessionId in adaptations
}
