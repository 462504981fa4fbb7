/*
 * Carries sets, reps, weight and rest over to exercises newly added to a scheduled workout.
 * restoreAdded leaves exercises already in the previous workout unchanged and passes new ones to
 * restore. restore looks first in the workout's exercise history, then in the newest completed
 * session with a completed set of that exercise. remember keeps that history keyed by canonical
 * slug.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.data.workout.WorkoutPlanAdaptation
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.WorkoutSession

object PlannedExerciseContinuity {
    fun restoreAdded(
        previous: ScheduledWorkout,
        submitted: List<PlannedExercise>,
        sessions: List<WorkoutSession>,
    ): List<PlannedExercise> {
        // Canonical slugs are compared, so different spellings of the same exercise count as
        // already present.
        val existing = previous.exercises.map { ExerciseCatalog.canonicalSlug(it.slug) }.toSet()
        return submitted.map { exercise ->
            if (ExerciseCatalog.canonicalSlug(exercise.slug) in existing) exercise
            else restore(exercise, previous.exerciseHistory, sessions)
        }
    }

    fun remember(previous: ScheduledWorkout?, saved: ScheduledWorkout): ScheduledWorkout {
        // A later entry replaces an earlier one under the same slug but keeps its first insertion
        // position. The saved workout's exercises therefore win over previous ones and over older
        // history.
        val remembered = LinkedHashMap<String, PlannedExercise>()
        (saved.exerciseHistory + (previous?.exerciseHistory ?: emptyList()) +
            (previous?.exercises ?: emptyList()) + saved.exercises).forEach { exercise ->
            val slug = ExerciseCatalog.canonicalSlug(exercise.slug)
            if (slug.isNotBlank()) remembered[slug] = exercise
        }
        return saved.copy(exerciseHistory = remembered.values.toList())
    }

    fun restore(
        candidate: PlannedExercise,
        snapshots: List<PlannedExercise>,
        sessions: List<WorkoutSession>,
    ): PlannedExercise {
        val slug = ExerciseCatalog.canonicalSlug(candidate.slug)
        if (slug.isBlank()) return candidate
        // Sessions without finishedAtMillis sort as 0, so they come last. The first matching
        // exercise with a completed set is used.
        val snapshot = snapshots.firstOrNull { it.matches(slug) } ?: sessions.asSequence()
            .filter { it.status == SessionStatus.COMPLETED }
            .sortedByDescending { it.finishedAtMillis ?: 0L }
            .flatMap { it.exercises.asSequence() }
            .firstOrNull {
                it.exercise.matches(slug) && it.sets.any { set -> set.completed }
            }?.let { active ->
                val historicalWorking = WorkoutPlanAdaptation.bestWorkingWeightKg(
                    active,
                    active.exercise.plannedReps,
                )
                // Falls back to the exercise's own planned weight when bestWorkingWeightKg returns
                // null.
                active.exercise.copy(plannedWeightKg = historicalWorking ?: active.exercise.plannedWeightKg)
            } ?: return candidate
        return candidate.copy(
            plannedSets = snapshot.plannedSets,
            plannedReps = snapshot.plannedReps,
            plannedWeightKg = snapshot.plannedWeightKg,
            restSec = snapshot.restSec,
        )
    }

    private fun PlannedExercise.matches(slug: String) =
        ExerciseCatalog.canonicalSlug(this.slug) == slug
}
