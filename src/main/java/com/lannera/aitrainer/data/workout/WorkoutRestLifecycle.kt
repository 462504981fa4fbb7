/*
 * Returns a copy of the session with all five rest-timer fields set to null, leaving every other
 * field as it was.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.WorkoutSession

object WorkoutRestLifecycle {

    fun clear(session: WorkoutSession): WorkoutSession =
        session.copy(
            restStartedAtMillis = null,
            restTargetEndAtMillis = null,
            restDurationSec = null,
            restExerciseId = null,
            restCompletedSetIndex = null,
        )
}
