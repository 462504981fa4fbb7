package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import kotlin.math.roundToInt

/**
 * Подстраивает план под вес и объём прошлого занятия: нормально — +вес или +подход,
 * при боли (общей или в упражнении) — вес без боли, не выше планового, иначе 90% планового.
 */
object WorkoutPlanAdaptation {

    /**
     * Null weightKg or sets means the matching planned value is left as is when the adaptation is
     * applied.
     */
    data class ExerciseAdaptation(
        val weightKg: Float? = null,
        val sets: Int? = null,
        /** false после боли — не поднимать выше планового веса */
        val allowIncrease: Boolean = true,
    )

    /**
     * The map is keyed by canonical slug, the same key that applyToPlanned looks up. Exercises
     * with no completed sets get no entry.
     */
    fun buildAdaptations(
        session: WorkoutSession,
        hasGlobalPain: Boolean,
    ): Map<String, ExerciseAdaptation> {
        val result = mutableMapOf<String, ExerciseAdaptation>()
        for (exercise in session.exercises) {
            val slug = ExerciseCatalog.canonicalSlug(exercise.exercise.slug)
            val completed = completedSetCount(exercise)
            if (completed == 0) continue

            val localPain = hasPain(exercise)
            // The whole-session pain flag sends every exercise with completed sets down the
            // cautious branch, even ones whose own sets had no pain.
            if (localPain || hasGlobalPain) {
                val basePlanned = exercise.exercise.plannedWeightKg ?: 0f
                val painFreeTarget = bestPainFreeWeightKg(
                    exercise = exercise,
                    plannedRepsLabel = exercise.exercise.plannedReps,
                )?.takeIf { it > 0f }
                // Example: a pain-free weight of 40 with a plan of 45 gives 40. With no pain-free
                // weight and a plan of 50, it gives 45 (90%). With no plan and no pain-free
                // weight, it gives 0.
                val recommended = painFreeTarget
                    ?.let { if (basePlanned > 0f) minOf(it, basePlanned) else it }
                    ?: (basePlanned * 0.9f).coerceAtLeast(0f)
                result[slug] = ExerciseAdaptation(
                    weightKg = roundWeightKg(recommended),
                    sets = null,
                    allowIncrease = false,
                )
                continue
            }

            // This branch runs only when no set had pain, so the pain filter removes nothing here.
            // The fallback to peakWeight covers sets that missed the rep target. The exercise is
            // skipped if no positive weight was logged.
            val achieved = bestWorkingWeightKg(
                exercise = exercise,
                plannedRepsLabel = exercise.exercise.plannedReps,
            ) ?: peakWeight(exercise)?.takeIf { it > 0f } ?: continue

            val planned = exercise.exercise.plannedSets
            // Extra sets are proposed only when more sets were completed than planned. For
            // example, 4 done against 3 planned gives 4.
            val nextSets = if (completed > planned) {
                (planned + 1).coerceAtMost(planned + 1)
            } else {
                null
            }

            // A previous entry exists only when two session exercises share a canonical slug.
            // Weight and sets are then merged by taking the maximum.
            val prev = result[slug]
            val nextWeight = maxOf(prev?.weightKg ?: 0f, roundWeightKg(achieved))
            val nextSetsMerged = when {
                nextSets != null -> maxOf(prev?.sets ?: planned, nextSets)
                else -> prev?.sets
            }
            result[slug] = ExerciseAdaptation(
                weightKg = nextWeight,
                sets = nextSetsMerged,
                allowIncrease = true,
            )
        }
        return result
    }

    fun applyToPlanned(
        planned: PlannedExercise,
        adaptations: Map<String, ExerciseAdaptation>,
    ): PlannedExercise {
        val adapt = adaptations[ExerciseCatalog.canonicalSlug(planned.slug)] ?: return planned
        // Weight changes only for weight-based exercises. After pain, it can only go down from a
        // positive planned value. Otherwise it can only go up.
        val newWeight = adapt.weightKg
            ?.let { raw ->
                if (ExerciseMetric.usesWeight(planned.slug)) {
                    val current = planned.plannedWeightKg ?: 0f
                    if (adapt.allowIncrease) {
                        maxOf(current, raw)
                    } else {
                        if (current > 0f) minOf(current, raw) else raw
                    }
                } else {
                    planned.plannedWeightKg
                }
            }
            ?: planned.plannedWeightKg
        // Sets are never lowered below the plan.
        val newSets = adapt.sets?.let { maxOf(planned.plannedSets, it) }
            ?: planned.plannedSets
        return planned.copy(
            plannedWeightKg = newWeight,
            plannedSets = newSets,
        )
    }

    /**
     * Because this delegates to bestPainFreeWeightKg, a set counts as working only if it had no
     * pain and met the rep target.
     */
    fun bestWorkingWeightKg(exercise: ActiveExercise, plannedRepsLabel: String): Float? =
        bestPainFreeWeightKg(exercise, plannedRepsLabel)

    /** Наибольший вес выполненных сетов без боли с нужным числом повторов, ниже любого веса, на котором была боль. */
    fun bestPainFreeWeightKg(
        exercise: ActiveExercise,
        plannedRepsLabel: String,
    ): Float? {
        val minReps = repRangeLowerBound(plannedRepsLabel)
        val painWeights = painfulWeights(exercise)
        val cleanSets = exercise.sets.filter { it.completed && !it.pain }
        val qualifying = cleanSets
            .filter { meetsRepTarget(it, minReps) }
            .mapNotNull { it.actualWeightKg?.let(::roundWeightKg) ?: it.plannedWeightKg?.let(::roundWeightKg) }
        // Only weights strictly below the lightest painful weight survive. Example: clean sets at
        // 40 and 50 with pain at 50 give 40.
        val safe = qualifying.filter { w -> painWeights.none { pain -> w >= pain } }
        return safe.maxOrNull()?.takeIf { it > 0f }
    }

    fun painfulWeights(exercise: ActiveExercise): Set<Float> =
        exercise.sets
            .filter { it.completed && it.pain }
            .mapNotNull { it.actualWeightKg ?: it.plannedWeightKg }
            .map(::roundWeightKg)
            .filter { it > 0f }
            .toSet()

    /**
     * Unlike the other weight helpers, this returns the raw logged weight without rounding.
     * Callers round it.
     */
    fun peakWeight(exercise: ActiveExercise): Float? =
        exercise.sets
            .filter { it.completed && !it.pain }
            .mapNotNull { it.actualWeightKg ?: it.plannedWeightKg }
            .maxOrNull()
            ?.takeIf { it > 0f }

    fun hasPain(exercise: ActiveExercise): Boolean = exercise.sets.any { it.pain }

    fun completedSetCount(exercise: ActiveExercise): Int = exercise.sets.count { it.completed }

    fun roundWeightKg(kg: Float): Float {
        val step = 2.5f
        // Rounds to the nearest 2.5 kg, with halves going up, and clamps negatives to 0. Example:
        // 41.3 / 2.5 = 16.52 rounds to 17, giving 42.5.
        return ((kg / step).roundToInt() * step).coerceAtLeast(0f)
    }

    private fun meetsRepTarget(set: WorkoutSetLog, minReps: Int?): Boolean {
        // Actual reps win over planned reps. A missing lower bound accepts every set.
        val reps = set.actualReps ?: set.plannedReps
        return minReps == null || reps >= minReps
    }

    private fun repRangeLowerBound(repsLabel: String): Int? {
        // Time-based labels have no rep target, so there is no lower bound.
        if (ExerciseMetric.isTimeBasedReps(repsLabel)) return null
        val digits = repsLabel
            .substringBefore("мин")
            .substringBefore("min")
            .substringBefore("сек")
            .substringBefore("sec")
            .trim()
        if (digits.isBlank()) return null
        // Takes the first number of a range written with a hyphen or an en dash, so "8-12" and
        // "10–12" give 8 and 10. A label that is not numeric gives null.
        return digits.substringBefore("-").trim().toIntOrNull()
            ?: digits.substringBefore("–").trim().toIntOrNull()
    }
}
