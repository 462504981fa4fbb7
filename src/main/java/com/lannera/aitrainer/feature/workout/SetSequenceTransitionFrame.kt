/*
 * Describes one transition frame: visible and completed set ids, plus optional rest placement.
 */
package com.lannera.aitrainer.feature.workout

data class SetSequenceTransitionFrame(
    val visibleSetIds: List<String>,
    val completedSetIds: Set<String>,
    val restAfterSetId: String?,
    val showsRest: Boolean,
)
