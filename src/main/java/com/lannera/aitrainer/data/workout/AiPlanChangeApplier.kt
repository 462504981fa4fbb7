/*
 * Applies structured AI plan changes to one scheduled workout and reports what was applied, what
 * failed, what was skipped and the mutations produced. apply groups changes by the local exercise
 * they target. It rejects a whole group when it has a duplicate change id, a load increase on a
 * painful exercise, or two numeric changes to the same field. Each remaining group goes through
 * applyGroup in turn, which threads the updated workout forward and rolls the group back if any
 * blocking change fails. persistedMutations then keeps only the mutations whose new values can be
 * found in a stored copy of the workout.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiPlanMutation
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout

object AiPlanChangeApplier {

    /**
     * Outcome of apply or applyGroup. Changes in unapplied carry the reason in applicationStatus.
     * failed and skipped are subsets of unapplied, and mutations holds one entry per change that
     * was actually written.
     */
    data class Result(
        val workout: ScheduledWorkout,
        val applied: List<AiPlanStructuredChange>,
        val unapplied: List<AiPlanStructuredChange>,
        val mutations: List<AiPlanMutation>,
        val failed: List<AiPlanStructuredChange> = emptyList(),
        val skipped: List<AiPlanStructuredChange> = emptyList()
    ) {
        val actualAppliedMutationCount: Int
            get() = mutations.size
        /**
         * True when nothing failed, or when at least one mutation was produced even though some
         * changes failed.
         */
        val atomicSuccess: Boolean
            get() = failed.isEmpty() || mutations.isNotEmpty()
    }

    /**
     * resolveSlug maps a slug to its canonical form and returns null when it has no mapping.
     * appliedChangeIds are ids that were applied earlier. painfulExercises may hold local ids, raw
     * slugs or canonical slugs.
     */
    fun apply(
        workout: ScheduledWorkout,
        changes: List<AiPlanStructuredChange>,
        resolveSlug: (String) -> String?,
        nowMillis: Long = System.currentTimeMillis(),
        appliedChangeIds: Set<String> = emptySet(),
        painfulExercises: Set<String> = emptySet()
    ): Result {
        var current = workout
        // Only increase/decrease changes that would be applied automatically take part in
        // duplicate-id detection.
        val blockingChanges = changes.filter { it.isNumericExerciseChange() && it.isBlockingAutomaticChange() }
        // Collects ids seen more than once after trimming, ignoring blank ids. For example, ids
        // "a", " a", "b" give {"a"}.
        val duplicateIds = blockingChanges.mapNotNull { it.changeId?.trim()?.takeIf(String::isNotBlank) }
            .groupingBy { it }.eachCount().filterValues { it > 1 }.keys

        // Changes are grouped by their local target exercise; each unresolved change forms its own group.
        val grouped = changes.withIndex().groupBy { (index, change) ->
            resolveLocalExercise(workout, change, resolveSlug)?.id ?: "unresolved:$index"
        }
        // Groups are processed in first-seen order, and each sees the workout as left by the
        // earlier groups.
        val outcomes = grouped.values.map { group ->
            val groupChanges = group.map { it.value }
            val target = resolveLocalExercise(workout, groupChanges.first(), resolveSlug)
            // An exercise counts as painful if its id, its slug or its canonical slug appears in
            // painfulExercises.
            val isPainful = target != null && (
                target.id in painfulExercises || target.slug in painfulExercises || resolveSlug(target.slug).let { it != null && it in painfulExercises }
            )
            val numericChanges = groupChanges.filter { it.isNumericExerciseChange() }
            // Conflict means two or more numeric changes in one group target the same canonical
            // field. A blank canonical field never conflicts.
            val conflicting = numericChanges.groupBy { AdaptPlanChangeValidator.canonicalField(it.field) }.any { (field, values) -> field.isNotBlank() && values.size > 1 }
            // A decrease in rest also counts as more load. For example, rest_sec 90 → 60 on a
            // painful exercise is flagged, but reps 12 → 10 is not.
            val painIncrease = isPainful && numericChanges.any {
                val before = it.beforeValue
                val after = it.afterValue
                before != null && after != null && when (AdaptPlanChangeValidator.canonicalField(it.field)) {
                    "reps", "sets", "duration_sec", "weight_kg", "reps_min", "reps_max" -> after > before
                    "rest_sec" -> after < before
                    else -> false
                }
            }
            // The group is tainted if any of its blocking numeric changes shares an id that is
            // duplicated anywhere in the input.
            val duplicate = groupChanges.any { it.isNumericExerciseChange() && it.isBlockingAutomaticChange() && it.changeId?.trim() in duplicateIds }
            // Checks run in priority order, so a duplicate id hides any pain or conflict reason.
            val rejectionReason = when {
                duplicate -> "DUPLICATE_CHANGE_ID"
                painIncrease -> "PAIN_LOAD_INCREASE"
                conflicting -> "CONFLICTING_CHANGE"
                else -> null
            }
            // A rejected group leaves the workout untouched and reports every one of its changes
            // as both unapplied and failed.
            if (rejectionReason != null) {
                val rejected = groupChanges.map { it.copy(applicationStatus = rejectionReason) }
                return@map Result(
                    workout = current,
                    applied = emptyList(),
                    unapplied = rejected,
                    mutations = emptyList(),
                    failed = rejected
                )
            }
            // Carries this group's resulting workout into the next group. After a rollback that
            // workout is the unchanged input.
            applyGroup(current, groupChanges, resolveSlug, nowMillis, appliedChangeIds).also { current = it.workout }
        }
        // Merges the per-group outcomes in group order. The workout is the one after the last
        // group.
        return Result(
            workout = current,
            applied = outcomes.flatMap { it.applied },
            unapplied = outcomes.flatMap { it.unapplied },
            mutations = outcomes.flatMap { it.mutations },
            failed = outcomes.flatMap { it.failed },
            skipped = outcomes.flatMap { it.skipped }
        )
    }

    /**
     * Validates and applies one group's changes in order against a running copy of the workout, so
     * later changes see the effects of earlier ones.
     */
    private fun applyGroup(
        workout: ScheduledWorkout,
        changes: List<AiPlanStructuredChange>,
        resolveSlug: (String) -> String?,
        nowMillis: Long,
        appliedChangeIds: Set<String>
    ): Result {
        val applied = mutableListOf<AiPlanStructuredChange>()
        val unapplied = mutableListOf<AiPlanStructuredChange>()
        val rejected = mutableListOf<AiPlanStructuredChange>()
        val mutations = mutableListOf<AiPlanMutation>()
        var current = workout

        // Resolution is repeated against current rather than the original workout, so edits made
        // earlier in the group are visible to it.
        changes.forEachIndexed { index, change ->
            val target = resolveLocalExercise(current, change, resolveSlug)
            debugLog(
                "adapt resolution[$index] canonicalExerciseId=${change.exerciseId.safe()} " +
                    "canonicalSlug=${change.exerciseSlug.safe()} localExerciseId=${target?.id.safe()} " +
                    "resolved=${target != null} reason=${if (target != null) "CANONICAL_MATCH" else "TARGET_MISSING"}"
            )
            // Ids of mutations already made in this group are added to the applied set passed to
            // validation.
            when (val validation = AdaptPlanChangeValidator.validate(
                workout = current,
                change = change,
                appliedChangeIds = appliedChangeIds + mutations.map { it.changeId },
                resolveSlug = resolveSlug
            )) {
                is AdaptPlanChangeValidator.Result.Rejected -> {
                    debugLog("adapt validation[$index] accepted=false reason=${validation.reason}")
                    val rejectedChange = change.copy(applicationStatus = validation.reason)
                    // Blocking rejections fail the whole group; the rest are only skipped.
                    if (change.isBlockingAutomaticChange() && validation.reason != "NO_OP") {
                        unapplied += rejectedChange
                    } else {
                        rejected += rejectedChange
                    }
                    debugLog(
                        "adapt apply[$index] isMutation=false field=${change.field.safe()} " +
                            "before=${change.beforeValue} after=${change.afterValue} applied=false " +
                            "reason=${validation.reason}"
                    )
                }
                is AdaptPlanChangeValidator.Result.Applicable -> {
                    debugLog("adapt validation[$index] accepted=true reason=VALID")
                    val update = validation.value
                    // The non-null assertions here and below throw if an Applicable change lacks
                    // its after value, before value or change id.
                    val after = change.afterValue!!
                    val updated = applyExact(update.exercise, update.field, after)
                    val exercises = current.exercises.toMutableList()
                    exercises[update.exerciseIndex] = updated
                    current = current.copy(exercises = exercises)
                    // targetWorkoutId comes from the group's input workout, and the action is
                    // stored trimmed and lowercased.
                    mutations += AiPlanMutation(
                        targetWorkoutId = workout.id,
                        exerciseSlug = updated.slug,
                        field = update.field,
                        before = formatNumber(change.beforeValue!!),
                        after = formatNumber(after),
                        action = change.action.trim().lowercase(),
                        sourceRecommendation = change.recommendation,
                        appliedAtMillis = nowMillis,
                        changeId = change.changeId!!.trim()
                    )
                    applied += change.copy(applicationStatus = "VALIDATED")
                    debugLog(
                        "adapt apply[$index] isMutation=true field=${update.field} before=${change.beforeValue} " +
                            "after=$after applied=true reason=VALIDATED"
                    )
                }
            }
        }
        // Any blocking failure undoes the whole group. The input workout is returned, and changes
        // already validated are relabelled ATOMIC_ROLLBACK and counted as failed.
        if (unapplied.isNotEmpty()) {
            val rolledBackApplied = applied.map { it.copy(applicationStatus = "ATOMIC_ROLLBACK") }
            debugLog(
                "adapt totals responseChanges=${changes.size} applicable=${applied.size + unapplied.size} " +
                    "validated=${applied.size} noOps=${rejected.count { it.applicationStatus == "NO_OP" }} " +
                    "actualAppliedMutationCount=0 failed=${unapplied.size} atomicRollback=${rolledBackApplied.size}"
            )
            return Result(
                workout = workout,
                applied = emptyList(),
                unapplied = unapplied + rolledBackApplied + rejected,
                mutations = emptyList(),
                failed = unapplied + rolledBackApplied,
                skipped = rejected
            )
        }
        // On success, non-blocking rejections such as NO_OP are reported both as unapplied and as
        // skipped, and failed is empty.
        val result = Result(current, applied, rejected, mutations, emptyList(), rejected)
        debugLog(
            "adapt totals responseChanges=${changes.size} applicable=${applied.size + unapplied.size} " +
                "validated=${applied.size} noOps=${rejected.count { it.applicationStatus == "NO_OP" }} " +
                "actualAppliedMutationCount=${result.actualAppliedMutationCount} failed=${unapplied.size}"
        )
        return result
    }

    /**
     * Checks which expected mutations actually reached storage by comparing each mutation's after
     * value with the stored exercise's current value.
     */
    fun persistedMutations(
        expected: Result,
        persistedWorkout: ScheduledWorkout?,
        resolveSlug: (String) -> String?
    ): List<AiPlanMutation> {
        // A null persisted workout, or one with a different id, yields an empty list.
        if (persistedWorkout?.id != expected.workout.id) return emptyList()
        // Matches by canonical slug without regard to case. A mutation is dropped when no single
        // exercise matches or the formatted value differs, so 10.0 stored against "10" still
        // counts.
        return expected.mutations.filter { mutation ->
            val exercise = persistedWorkout.exercises.singleOrNull {
                (resolveSlug(it.slug) ?: it.slug).equals(resolveSlug(mutation.exerciseSlug) ?: mutation.exerciseSlug, ignoreCase = true)
            }
            exercise?.let { AdaptPlanChangeValidator.currentValue(it, mutation.field)?.let(::formatNumber) } == mutation.after
        }
    }

    /**
     * Writes the new value into the field's slot. duration_sec shares plannedReps with reps, a
     * reps bound keeps the other bound, and an unknown field returns the exercise unchanged.
     */
    private fun applyExact(exercise: PlannedExercise, field: String, after: Double): PlannedExercise =
        when (field) {
            "sets" -> exercise.copy(plannedSets = after.toInt())
            "reps" -> exercise.copy(plannedReps = after.toInt().toString())
            "reps_min" -> exercise.copy(plannedReps = "${after.toInt()}-${repBounds(exercise.plannedReps).second}")
            "reps_max" -> exercise.copy(plannedReps = "${repBounds(exercise.plannedReps).first}-${after.toInt()}")
            "duration_sec" -> exercise.copy(plannedReps = after.toInt().toString())
            "weight_kg" -> exercise.copy(plannedWeightKg = after.toFloat())
            "rest_sec" -> exercise.copy(restSec = after.toInt())
            else -> exercise
        }

    /**
     * Reads a rep range split on a hyphen or an en dash. "8-12" gives (8, 12), and "10" gives (10,
     * 10).
     */
    private fun repBounds(value: String): Pair<Int, Int> {
        val numbers = value.split('-', '–').mapNotNull { it.trim().toIntOrNull() }
        val min = numbers.first()
        return min to numbers.getOrElse(1) { min }
    }

    /**
     * Numeric changes are exercise-targeted increase or decrease actions; targetType is compared
     * without regard to case and the action after trimming.
     */
    private fun AiPlanStructuredChange.isNumericExerciseChange(): Boolean =
        targetType.equals("exercise", true) && action.trim().lowercase() in setOf("increase", "decrease")

    /**
     * A blocking change targets an exercise, is flagged automatically applicable, has no
     * validation error and is not a keep action.
     */
    private fun AiPlanStructuredChange.isBlockingAutomaticChange(): Boolean =
        targetType.equals("exercise", true) &&
            automaticallyApplicable == true &&
            validationError.isNullOrBlank() &&
            !action.equals("keep", true)

    /**
     * Returns the exercise a change refers to, or null when no single exercise matches.
     */
    private fun resolveLocalExercise(
        workout: ScheduledWorkout,
        change: AiPlanStructuredChange,
        resolveSlug: (String) -> String?
    ): PlannedExercise? {
        // A unique id match wins. Otherwise, even when an id is given, it falls back to the slug.
        if (change.exerciseId.isNotBlank()) {
            workout.exercises.singleOrNull { it.id.equals(change.exerciseId, true) }?.let { return it }
        }
        if (change.exerciseSlug.isBlank()) return null
        val canonical = resolveSlug(change.exerciseSlug) ?: change.exerciseSlug
        // Both sides are canonicalised through resolveSlug, falling back to the raw slug, before a
        // comparison that ignores case.
        return workout.exercises.singleOrNull { (resolveSlug(it.slug) ?: it.slug).equals(canonical, ignoreCase = true) }
    }

    /**
     * Whole numbers drop the fraction, so 5.0 becomes "5" while 2.5 stays "2.5".
     */
    private fun formatNumber(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

    /**
     * Renders null, blank or whitespace-only text as "null", and other text trimmed.
     */
    private fun String?.safe(): String = this?.trim()?.takeIf { it.isNotBlank() } ?: "null"

    private fun debugLog(message: String) {
    }
}
