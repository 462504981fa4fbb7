package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * Pure mapping of the persisted rest fields to a deterministic anchor. No clock dependency — the
 * caller passes "now" when it needs a running/finished decision.
 */
object RestPlacement {

    /** Anchor described by the persisted fields, or null when a field is missing/inconsistent. */
    fun from(session: WorkoutSession?): RestAnchor? {
        // A null session or any missing rest field means there is no anchor; nothing is derived
        // from partial data.
        val s = session ?: return null
        val exId = s.restExerciseId ?: return null
        val setIndex = s.restCompletedSetIndex ?: return null
        val start = s.restStartedAtMillis ?: return null
        val duration = s.restDurationSec ?: return null
        val target = s.restTargetEndAtMillis ?: return null
        // A negative set index or a zero or negative duration makes the rest inconsistent, so no
        // anchor is returned.
        if (setIndex < 0 || duration <= 0) return null
        // singleOrNull gives null when the id matches no exercise or more than one, so duplicate
        // ids produce no anchor.
        val exercise = s.exercises.singleOrNull { it.exercise.id == exId } ?: return null
        // The set must exist and be completed; an index past the end gives null, not an exception.
        if (exercise.sets.getOrNull(setIndex)?.completed != true) return null
        return RestAnchor(exId, setIndex, start, duration, target)
    }

    /** The anchor when its interval is still open at [nowMillis], otherwise null (stale rest). */
    fun active(session: WorkoutSession?, nowMillis: Long): RestAnchor? =
        from(session)?.takeIf { it.targetEndAtMillis > nowMillis }

    /** True when exercise/set is where the anchor renders its rest. */
    fun rendersAfter(anchor: RestAnchor?, exerciseId: String, setIndex: Int): Boolean =
        anchor?.exerciseId == exerciseId && anchor.completedSetIndex == setIndex

    /**
     * The active anchor when it belongs to the current exercise; otherwise an empty list.
     */
    fun visibleAnchors(
        session: WorkoutSession?,
        activeExerciseId: String,
        nowMillis: Long,
    ): List<RestAnchor> = listOfNotNull(active(session, nowMillis)?.takeIf { it.exerciseId == activeExerciseId })

    const val BOTTOM_SPACER_DP = 0
}
