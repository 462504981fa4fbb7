package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * Pure rule for animating the global tab bar: enabled only for an active session.
 */
object TrainingNavAnimationPolicy {
    /**
     * A null session or any status other than ACTIVE disables the animation.
     */
    fun isEnabled(session: WorkoutSession?): Boolean = session?.status == SessionStatus.ACTIVE
}
