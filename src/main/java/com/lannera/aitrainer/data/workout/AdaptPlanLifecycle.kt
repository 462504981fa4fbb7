/*
 * Decides whether a finished session is still within the adaptation window, and merges two
 * adaptation records for the same session. window uses the completed session's finish time and the
 * current time. merge keeps an existing record unless it is still pending and the incoming record
 * is compatible.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.AiPlanMutation
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.WorkoutReport

internal object AdaptPlanLifecycle {
    // Six hours after the session finished.
    const val ADAPT_PLAN_WINDOW = 6L * 60L * 60L * 1000L

    /**
     * A missing report, a session that isn't completed, or a finish time that is zero or after now
     * gives UNVERIFIED; exactly six hours elapsed is already EXPIRED.
     */
    fun window(report: WorkoutReport?, now: Long): AdaptPlanWindow {
        val finishedAt = report?.sessionSnapshot
            ?.takeIf { it.status == SessionStatus.COMPLETED }
            ?.finishedAtMillis
            ?.takeIf { it > 0L && it <= now }
            ?: return AdaptPlanWindow.UNVERIFIED
        return if (now - finishedAt < ADAPT_PLAN_WINDOW) AdaptPlanWindow.OPEN else AdaptPlanWindow.EXPIRED
    }

    /**
     * When current has mutations, incoming is only merged if it also has mutations and the same
     * proposed changes; otherwise current is returned unchanged.
     */
    fun merge(current: AiPlanAdaptationRecord?, incoming: AiPlanAdaptationRecord?): AiPlanAdaptationRecord? {
        if (current == null) return incoming
        if (incoming == null || current.decision != AiPlanDecision.PENDING) return current
        if (current.mutations.isNotEmpty() && incoming.mutations.isEmpty()) return current
        if (current.mutations.isNotEmpty() && current.proposedChanges != incoming.proposedChanges) return current

        // Mutations without a changeId are deduplicated by a composite key of target, slug, field,
        // before and after values.
        val mutations = (current.mutations + incoming.mutations)
            .distinctBy {
                it.changeId.ifBlank {
                    "${it.targetWorkoutId}|${it.exerciseSlug}|${it.field}|${it.before}|${it.after}"
                }
            }
        return incoming.copy(
            appliedChanges = (current.appliedChanges + incoming.appliedChanges).distinct(),
            applicationResult = incoming.applicationResult.ifBlank { current.applicationResult },
            mutations = mutations,
            actualAppliedMutationCount = mutations.size
        )
    }
}
