/*
 * Decides whether one AI-proposed plan change can be applied automatically to an exercise in a
 * scheduled workout, returning either the validated target or a rejection code. validate runs a
 * fixed sequence of checks: first the change's own metadata, then locating one exercise by id or
 * slug, then comparing the stated before value against the exercise's current value and checking
 * the after value and direction. The canonicalField, currentValue and repBounds helpers read
 * numeric values out of PlannedExercise fields, some of which are stored as text such as a rep
 * range.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import kotlin.math.abs

internal object AdaptPlanChangeValidator {
    /**
     * Public set of field names a change may target; canonicalField must turn a raw field into one
     * of these or validate rejects it as UNSUPPORTED_FIELD.
     */
    val supportedFields = setOf(
        "weight_kg",
        "sets",
        "reps",
        "reps_min",
        "reps_max",
        "rest_sec",
        "duration_sec"
    )
    private val supportedActions = setOf("increase", "decrease")
    /**
     * Shared tolerance for comparing doubles: before-value matching, no-op detection and
     * whole-number checks all use it.
     */
    private const val VALUE_TOLERANCE = 0.001

    /**
     * Rejected carries an uppercase reason code and no message text.
     */
    sealed interface Result {
        data class Applicable(val value: Validated) : Result
        data class Rejected(val reason: String) : Result
    }

    /**
     * exerciseIndex is the position in workout.exercises at validation time, so it only stays
     * correct while that list is unchanged.
     */
    data class Validated(
        val change: AiPlanStructuredChange,
        val exerciseIndex: Int,
        val exercise: PlannedExercise,
        val field: String
    )

    fun validate(
        workout: ScheduledWorkout,
        change: AiPlanStructuredChange,
        appliedChangeIds: Set<String>,
        resolveSlug: (String) -> String?
    ): Result {
        val action = change.action.trim().lowercase()
        val field = canonicalField(change.field)
        val changeId = change.changeId?.trim().orEmpty()
        val identityId = change.exerciseId.trim()
        val identitySlug = change.exerciseSlug.trim()

        /**
         * The first failing condition decides the reason, so cheap metadata checks run before any
         * lookup in the workout.
         */
        val rejection = when {
            !change.targetType.equals("exercise", ignoreCase = true) -> "UNSUPPORTED_TARGET"
            // A null flag is rejected as well, so only an explicit true passes.
            change.automaticallyApplicable != true -> "MANUAL_CONFIRMATION_REQUIRED"
            !change.validationError.isNullOrBlank() -> "VALIDATION_REJECTED"
            action == "keep" -> "KEEP_NO_OP"
            action !in supportedActions -> "UNSUPPORTED_ACTION"
            changeId.isBlank() -> "MISSING_CHANGE_ID"
            changeId in appliedChangeIds -> "ALREADY_APPLIED"
            identityId.isBlank() && identitySlug.isBlank() -> "MISSING_EXERCISE_IDENTITY"
            field !in supportedFields -> "UNSUPPORTED_FIELD"
            change.beforeValue == null -> "MISSING_BEFORE_VALUE"
            change.afterValue == null -> "MISSING_AFTER_VALUE"
            !unitMatches(field, change.unit) -> "UNIT_MISMATCH"
            else -> null
        }
        if (rejection != null) return Result.Rejected(rejection)

        val byId = workout.exercises.indices.filter {
            workout.exercises[it].id.equals(identityId, ignoreCase = true)
        }
        val bySlug = workout.exercises.indices.filter {
            // resolveSlug maps a slug to a stable one; when it returns null the raw slug is
            // compared as is.
            val stableSlug = resolveSlug(identitySlug) ?: identitySlug
            val candidate = workout.exercises[it]
            val candidateSlug = resolveSlug(candidate.slug) ?: candidate.slug
            // A blank slug in the change matches nothing, so it cannot select every exercise.
            identitySlug.isNotBlank() && normalize(stableSlug) == normalize(candidateSlug)
        }
        // An id match takes precedence over a slug match.
        val matches = if (identityId.isNotBlank() && byId.isNotEmpty()) byId else bySlug
        /**
         * No match gives UNKNOWN_EXERCISE; two or more matches give AMBIGUOUS_EXERCISE.
         */
        val index = matches.singleOrNull() ?: return Result.Rejected(
            if (matches.isEmpty()) "UNKNOWN_EXERCISE" else "AMBIGUOUS_EXERCISE"
        )
        val exercise = workout.exercises[index]
        /**
         * When an id matched and a slug was also sent, both must point to the same exercise.
         */
        if (identitySlug.isNotBlank() && byId.isNotEmpty()) {
            val stableSlug = resolveSlug(identitySlug) ?: identitySlug
            val resolvedTarget = resolveSlug(exercise.slug) ?: exercise.slug
            if (normalize(stableSlug) != normalize(resolvedTarget)) {
                return Result.Rejected("EXERCISE_ID_SLUG_MISMATCH")
            }
        }

        /**
         * Null here means the value can't be read, for example no planned weight, or reps text
         * that repBounds can't parse.
         */
        val currentValueResult = currentValue(exercise, field) ?: return Result.Rejected("UNSUPPORTED_FIELD")
        if (!currentValueResult.isFinite()) return Result.Rejected("INVALID_BEFORE_VALUE")
        val before = change.beforeValue ?: return Result.Rejected("INVALID_BEFORE_VALUE")
        if (!before.isFinite()) return Result.Rejected("INVALID_BEFORE_VALUE")
        /**
         * The change must describe the plan as it is now: with current 60.0, a before of 60.0005
         * passes and 60.01 is rejected.
         */
        if (abs(currentValueResult - before) > VALUE_TOLERANCE) return Result.Rejected("BEFORE_VALUE_MISMATCH")
        val after = change.afterValue!!
        if (!after.isFinite() || !isValidAfter(field, after, exercise)) return Result.Rejected("INVALID_AFTER_VALUE")
        val delta = currentValueResult - after
        /**
         * An after equal to the current value passes this check and is then caught as NO_OP below.
         */
        if ((action == "increase" && after < currentValueResult) || (action == "decrease" && after > currentValueResult)) {
            return Result.Rejected("DIRECTION_MISMATCH")
        }
        return if (abs(delta) <= VALUE_TOLERANCE) {
            Result.Rejected("NO_OP")
        } else {
            Result.Applicable(Validated(change, index, exercise, field))
        }
    }

    /**
     * Example: " REST_SECONDS " becomes "rest_sec"; null becomes an empty string, which is never a
     * supported field.
     */
    fun canonicalField(raw: String?): String =
        when (raw?.trim()?.lowercase()) {
            "rest_seconds" -> "rest_sec"
            else -> raw?.trim()?.lowercase().orEmpty()
        }

    /**
     * "reps" and "reps_min" both read the lower bound, so "8-12" gives 8.0 for both and 12.0 for
     * "reps_max".
     */
    fun currentValue(exercise: PlannedExercise, field: String): Double? = when (field) {
        "weight_kg" -> exercise.plannedWeightKg?.toDouble()
        "sets" -> exercise.plannedSets.toDouble()
        "reps", "reps_min" -> repBounds(exercise.plannedReps)?.first?.toDouble()
        "reps_max" -> repBounds(exercise.plannedReps)?.second?.toDouble()
        "rest_sec" -> exercise.restSec.toDouble()
        "duration_sec" -> exercise.plannedReps.trim().toDoubleOrNull()
        else -> null
    }

    /**
     * reps_min may not go above the current upper bound, and reps_max may not go below the current
     * lower bound; when the reps text has no bounds, both are rejected.
     */
    private fun isValidAfter(field: String, value: Double, exercise: PlannedExercise): Boolean {
        val currentBounds = repBounds(exercise.plannedReps)
        return when (field) {
            "weight_kg" -> value >= 0.0 && value.toFloat().isFinite()
            "sets", "reps" -> value.isWholeNumber() && value in 1.0..1000.0
            "reps_min" -> value.isWholeNumber() && value >= 1.0 && currentBounds?.second?.let { value <= it } == true
            "reps_max" -> value.isWholeNumber() && currentBounds?.first?.let { value >= it } == true
            "rest_sec", "duration_sec" -> value.isWholeNumber() && value in 0.0..86_400.0
            else -> false
        }
    }

    /**
     * A blank or missing unit never matches, because no field accepts an empty string.
     */
    private fun unitMatches(field: String, rawUnit: String?): Boolean {
        val unit = rawUnit?.trim()?.lowercase().orEmpty()
        return when (field) {
            "weight_kg" -> unit in setOf("kg", "кг")
            "sets" -> unit in setOf("set", "sets", "count")
            "reps", "reps_min", "reps_max" -> unit in setOf("rep", "reps", "count")
            "rest_sec", "duration_sec" -> unit in setOf("sec", "second", "seconds", "s")
            else -> false
        }
    }

    /**
     * Accepts a single number or a range with a hyphen or en dash: "10" gives (10, 10), "8 – 12"
     * gives (8, 12), and "12-8" or "0" give null.
     */
    private fun repBounds(value: String): Pair<Int, Int>? {
        if (!value.trim().matches(Regex("^\\d+(?:\\s*[-–]\\s*\\d+)?$"))) return null
        val numbers = value.split('-', '–').mapNotNull { it.trim().toIntOrNull() }
        val min = numbers.firstOrNull() ?: return null
        val max = numbers.getOrElse(1) { min }
        return if (min < 1 || max < min) null else Pair(min, max)
    }

    /**
     * toLong truncates, so 3.0004 counts as whole but 9.9995 does not, because it is 0.9995 away
     * from 9.
     */
    private fun Double.isWholeNumber() = abs(this - toLong()) <= VALUE_TOLERANCE

    /**
     * Treats underscores and runs of non-letter, non-digit characters as single spaces, so
     * "Bench_Press!" and "bench press" compare equal.
     */
    private fun normalize(value: String) =
        value.trim().lowercase().replace('_', ' ').replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

}
