/*
 * Builds weekly workout plans on the device from a user's muscle goals, profile and schedule,
 * along with the tips shown beside them. generate and rebuildWorkout sort goals by priority and
 * then weekly frequency, widen the goal muscles into an allowed set, and call buildWorkout for
 * each slot. buildWorkout picks slugs in phases, turns them into PlannedExercise values through
 * templateFor and toPlanned, and hands the list to reconcileUsableExercises to filter, deduplicate
 * and top up. isAllowed, fitsPlace and profileAllows gate those picks by catalog entry, place,
 * muscle, limitations and owned equipment. replacementCandidates reuses the same lists to offer
 * swaps for a single exercise.
 */
package com.lannera.aitrainer.data.plan

import android.content.Context
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.exercise.ExerciseSearchRepository
import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutPlan
import java.time.LocalDate
import java.util.UUID

/**
 * Holds no mutable fields; each method derives its result from its arguments, the constant tables
 * below and ExerciseCatalog lookups.
 */
object LocalPlanGenerator {

    /**
     * Default prescription for one slug before goal adjustment. reps is free text and may be a
     * count range, seconds or minutes. A weightKg of 0 means no suggested load, which toPlanned
     * turns into a null weight. restSec is the pause between sets.
     */
    private data class ExerciseTemplate(
        val slug: String,
        val sets: Int,
        val reps: String,
        val weightKg: Float,
        val restSec: Int
    )

    /**
     * Each key equals the slug stored in its template. templateFor reads only this map, so a slug
     * missing here gets no template. buildWorkout and replacementCandidates drop such a slug,
     * while plannedFromSlug falls back to a generic 3 × 10-12 template.
     */
    private val baseTemplates = mapOf(
        "hip_thrust" to ExerciseTemplate("hip_thrust", 4, "8-10", 60f, 120),
        "hyperextension" to ExerciseTemplate("hyperextension", 3, "12-15", 0f, 90),
        "floor_hyperextension" to ExerciseTemplate("floor_hyperextension", 3, "12-15", 0f, 90),
        "leg_press" to ExerciseTemplate("leg_press", 4, "8-12", 80f, 90),
        "leg_abduction" to ExerciseTemplate("leg_abduction", 3, "15-20", 25f, 60),
        "lateral_raise" to ExerciseTemplate("lateral_raise", 3, "12-15", 8f, 60),
        "bicep_curl" to ExerciseTemplate("bicep_curl", 3, "10-12", 12f, 60),
        "ab_crunch" to ExerciseTemplate("ab_crunch", 3, "15-20", 0f, 45),
        "squat" to ExerciseTemplate("squat", 3, "10-12", 40f, 90),
        "plank" to ExerciseTemplate("plank", 3, "30-45", 0f, 45),
        "push_up" to ExerciseTemplate("push_up", 3, "8-12", 0f, 60),
        "lunge" to ExerciseTemplate("lunge", 3, "10-12", 0f, 60),
        "bench_press" to ExerciseTemplate("bench_press", 4, "8-10", 50f, 120),
        "dumbbell_press" to ExerciseTemplate("dumbbell_press", 3, "10-12", 16f, 90),
        "shoulder_press" to ExerciseTemplate("shoulder_press", 3, "10-12", 12f, 90),
        "step_up" to ExerciseTemplate("step_up", 3, "12-15", 0f, 45),
        "mountain_climbers" to ExerciseTemplate("mountain_climbers", 3, "30-40", 0f, 30),
        "dead_bug" to ExerciseTemplate("dead_bug", 3, "10-12", 0f, 45),
        "treadmill" to ExerciseTemplate("treadmill", 1, "12-15 min", 0f, 60),
        "elliptical" to ExerciseTemplate("elliptical", 1, "12-15 min", 0f, 60),
        "exercise_bike" to ExerciseTemplate("exercise_bike", 1, "12-15 min", 0f, 60),
        "rowing_machine" to ExerciseTemplate("rowing_machine", 1, "10-12 min", 0f, 60),
        "marching_in_place" to ExerciseTemplate("marching_in_place", 3, "60-90 sec", 0f, 30),
        "jumping_jacks" to ExerciseTemplate("jumping_jacks", 3, "30-40", 0f, 30),
        "brisk_walk" to ExerciseTemplate("brisk_walk", 1, "10-15 min", 0f, 0),
        "light_jog" to ExerciseTemplate("light_jog", 1, "8-12 min", 0f, 60),
        "incline_dumbbell_press" to ExerciseTemplate("incline_dumbbell_press", 3, "10-12", 14f, 90),
        "lat_pulldown" to ExerciseTemplate("lat_pulldown", 3, "10-12", 40f, 90),
        "seated_row" to ExerciseTemplate("seated_row", 3, "10-12", 35f, 90),
        "romanian_deadlift" to ExerciseTemplate("romanian_deadlift", 3, "10-12", 30f, 90),
        "deadlift" to ExerciseTemplate("deadlift", 4, "6-8", 60f, 120),
        "bulgarian_split_squat" to ExerciseTemplate("bulgarian_split_squat", 3, "10-12", 0f, 60),
        "reverse_lunge" to ExerciseTemplate("reverse_lunge", 3, "10-12", 0f, 60),
        "leg_curl" to ExerciseTemplate("leg_curl", 3, "12-15", 25f, 60),
        "leg_extension" to ExerciseTemplate("leg_extension", 3, "12-15", 30f, 60),
        "side_plank" to ExerciseTemplate("side_plank", 3, "20-30 sec", 0f, 45),
        "burpee" to ExerciseTemplate("burpee", 3, "8-12", 0f, 45),
        "jump_rope" to ExerciseTemplate("jump_rope", 3, "60-90 sec", 0f, 30),
        "glute_bridge" to ExerciseTemplate("glute_bridge", 3, "12-15", 0f, 45),
        "clamshell" to ExerciseTemplate("clamshell", 3, "15-20", 0f, 30),
        "donkey_kick" to ExerciseTemplate("donkey_kick", 3, "12-15", 0f, 30),
        "side_leg_raise" to ExerciseTemplate("side_leg_raise", 3, "15-20", 0f, 45),
        "barbell_curl" to ExerciseTemplate("barbell_curl", 3, "10-12", 20f, 60),
        "triceps_pushdown" to ExerciseTemplate("triceps_pushdown", 3, "12-15", 20f, 60),
        "french_press" to ExerciseTemplate("french_press", 3, "10-12", 15f, 60),
        "seated_press" to ExerciseTemplate("seated_press", 3, "10-12", 12f, 90),
        "chest_press_machine" to ExerciseTemplate("chest_press_machine", 3, "10-12", 35f, 90),
        // Glute / hypertrophy bench-style
        "barbell_glute_bridge" to ExerciseTemplate("barbell_glute_bridge", 4, "8-10", 50f, 120),
        "single_leg_glute_bridge" to ExerciseTemplate("single_leg_glute_bridge", 3, "10-12", 0f, 60),
        "glute_kickback" to ExerciseTemplate("glute_kickback", 3, "12-15", 0f, 45),
        "goblet_squat" to ExerciseTemplate("goblet_squat", 3, "10-12", 16f, 75),
        "barbell_squat" to ExerciseTemplate("barbell_squat", 4, "6-8", 45f, 120),
        "bodyweight_lunge" to ExerciseTemplate("bodyweight_lunge", 3, "10-12", 0f, 60),
        "dumbbell_stiff_deadlift" to ExerciseTemplate("dumbbell_stiff_deadlift", 3, "10-12", 18f, 90),
        "band_good_morning" to ExerciseTemplate("band_good_morning", 3, "12-15", 0f, 60),
        "lying_leg_curl" to ExerciseTemplate("lying_leg_curl", 3, "12-15", 25f, 60),
        "superman" to ExerciseTemplate("superman", 3, "12-15", 0f, 45),
        "standing_calf_raise" to ExerciseTemplate("standing_calf_raise", 4, "12-15", 25f, 60),
        "seated_calf_raise" to ExerciseTemplate("seated_calf_raise", 4, "12-15", 30f, 60),
        "band_calf_raise" to ExerciseTemplate("band_calf_raise", 3, "15-20", 0f, 45),
        // Chest / upper body
        "barbell_bench_press" to ExerciseTemplate("barbell_bench_press", 4, "6-8", 50f, 120),
        "dumbbell_bench_press" to ExerciseTemplate("dumbbell_bench_press", 3, "8-10", 18f, 90),
        "cable_crossover" to ExerciseTemplate("cable_crossover", 3, "12-15", 15f, 60),
        "pull_up" to ExerciseTemplate("pull_up", 3, "6-10", 0f, 90),
        "chin_up" to ExerciseTemplate("chin_up", 3, "6-10", 0f, 90),
        "seated_cable_row" to ExerciseTemplate("seated_cable_row", 3, "10-12", 35f, 90),
        "barbell_row" to ExerciseTemplate("barbell_row", 3, "8-10", 35f, 90),
        "one_arm_dumbbell_row" to ExerciseTemplate("one_arm_dumbbell_row", 3, "10-12", 18f, 75),
        "band_pull_apart" to ExerciseTemplate("band_pull_apart", 3, "15-20", 0f, 45),
        "dumbbell_shoulder_press" to ExerciseTemplate("dumbbell_shoulder_press", 3, "8-10", 12f, 90),
        "barbell_shoulder_press" to ExerciseTemplate("barbell_shoulder_press", 3, "6-8", 30f, 120),
        "face_pull" to ExerciseTemplate("face_pull", 3, "12-15", 15f, 60),
        "hammer_curl" to ExerciseTemplate("hammer_curl", 3, "10-12", 10f, 60),
        "bench_dip" to ExerciseTemplate("bench_dip", 3, "8-12", 0f, 60),
        "band_overhead_triceps" to ExerciseTemplate("band_overhead_triceps", 3, "12-15", 0f, 45),
        "oblique_crunch" to ExerciseTemplate("oblique_crunch", 3, "12-16", 0f, 45),
        "hanging_leg_raise" to ExerciseTemplate("hanging_leg_raise", 3, "8-12", 0f, 75),
        "mountain_climber" to ExerciseTemplate("mountain_climber", 3, "30-45", 0f, 30),
        "jump_squat" to ExerciseTemplate("jump_squat", 3, "8-12", 0f, 60),
    )

    /** Короткие комплексы для «жиросжигания» без агрессивного избытка */
    private val fatLossFallbackSlugs = listOf("lunge", "plank", "mountain_climbers", "ab_crunch", "step_up")

    /**
     * Chosen by fallbackSlugs for HYPERTROPHY, STRENGTH and every goal type not named there, such
     * as MAINTENANCE and RECOVERY. slugsFor also returns these fallback lists for any muscle name
     * it does not recognise.
     */
    private val hypertrophyFallbackSlugs = listOf("squat", "glute_bridge", "push_up", "lunge", "ab_crunch")
    /**
     * Serves TECHNIQUE_CONTROL, both as the last-resort list and as the list slugsFor returns for
     * unknown muscles under that goal.
     */
    private val techniqueFallbackSlugs = listOf("plank", "dead_bug", "glute_bridge", "side_leg_raise", "clamshell", "donkey_kick", "lunge", "reverse_lunge", "push_up", "ab_crunch", "leg_abduction")

    /**
     * Serves CARDIO only; ENDURANCE falls back to the fat-loss list instead.
     */
    private val cardioFallbackSlugs = listOf("treadmill", "elliptical", "exercise_bike", "rowing_machine", "mountain_climbers", "burpee", "jump_rope", "marching_in_place", "brisk_walk")

    /**
     * Produces one week's plan and its tips, with one workout per schedule slot in slot order;
     * weekStart is today's date. The tip list always starts with the two goal tips, followed by
     * the availability tip when any workout came out short.
     */
    fun generate(
        context: Context,
        language: AppLanguage,
        profile: UserProfile,
        goals: List<MuscleGoal>,
        schedule: WeeklySchedule
    ): Pair<WorkoutPlan, List<AiTip>> {
        // Muscle names are lowercased here and wherever goals are read, so goal input such as
        // "Glutes" matches the lowercase keys used by slugsFor and expandAllowedMuscles.
        val orderedMuscles = goals.map { it.muscleGroup.lowercase() }
        val allowedMuscles = expandAllowedMuscles(orderedMuscles.toSet())
        // Highest priority first, then highest weekly frequency. sortedWith is stable, so full ties keep
        // their input order. Everything that says "first goal" relies on this order.
        val sortedGoals = goals.sortedWith(
            compareByDescending<MuscleGoal> { it.priority }.thenByDescending { it.frequencyPerWeek }
        )
        // At most four distinct muscle names, in sorted-goal order, feed both the plan title and
        // the explanation.
        val titleMuscles = muscleTitleLabels(context, language, sortedGoals)
        val primaryLabel = titleMuscles.joinToString(" + ")
        // With no goals at all the plan is built as HYPERTROPHY. Every method here that derives a
        // dominant goal uses the same default.
        val dominantGoal = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY
        val planTitle = context.stringForLanguage(language, R.string.plan_title_format, primaryLabel)
        val explanation = buildExplanation(context, language, sortedGoals, titleMuscles)

        // Each slot is built independently and receives the profile's limitations. index only
        // feeds the day label, so the first slot gets number 1.
        val workouts = schedule.slots.mapIndexed { index, slot ->
            buildWorkout(context, language, index, slot, sortedGoals, allowedMuscles, profile.limitations, profile)
        }

        val tips = tipsForGoals(context, language, sortedGoals, primaryLabel, explanation, dominantGoal).toMutableList()
        // Checked against the finished workouts, because reconcileUsableExercises can still leave
        // a workout below its target count.
        availabilityTip(context, language, workouts)?.let { tips.add(it) }

        return WorkoutPlan(
            title = planTitle,
            weekStart = LocalDate.now(),
            workouts = workouts,
            explanation = explanation
        ) to tips
    }

    /**
     * Returns one warning tip when any workout holds fewer exercises than exerciseCountForDuration
     * expects for its length, and null otherwise. Example: a 60-minute workout with 5 exercises
     * counts as short because 60 minutes asks for 6. An empty workout list yields null.
     */
    internal fun availabilityTip(
        context: Context,
        language: AppLanguage,
        workouts: List<ScheduledWorkout>
    ): AiTip? {
        val shortWorkout = workouts.any { workout ->
            workout.exercises.size < exerciseCountForDuration(workout.durationMin)
        }
        if (!shortWorkout) return null
        return AiTip(
            context.stringForLanguage(language, R.string.plan_insufficient_exercises_title),
            context.stringForLanguage(language, R.string.plan_insufficient_exercises)
        )
    }

    /**
     * Regenerates an existing workout's exercises for a new duration or place while keeping its
     * id, day label and status. The duration is clamped to 15..120 before building, so the
     * returned durationMin is the clamped value: 10 becomes 15 (4 exercises) and 150 becomes 120
     * (8 exercises). A null profile skips the profile checks in profileAllows and the conservative
     * set cap.
     */
    fun rebuildWorkout(
        context: Context,
        language: AppLanguage,
        workout: ScheduledWorkout,
        durationMin: Int,
        place: TrainingPlace,
        goals: List<MuscleGoal>,
        limitations: List<String>,
        profile: UserProfile? = null
    ): ScheduledWorkout {
        val allowedMuscles = expandAllowedMuscles(goals.map { it.muscleGroup.lowercase() }.toSet())
        val sortedGoals = goals.sortedWith(
            compareByDescending<MuscleGoal> { it.priority }.thenByDescending { it.frequencyPerWeek }
        )
        val slot = WorkoutSlot(durationMin.coerceIn(15, 120), place)
        // index 0 only affects the fresh day label, which copy then replaces with the old one. The
        // title, goal and exercises come from the new build.
        return buildWorkout(
            context, language, 0, slot, sortedGoals, allowedMuscles, limitations, profile
        ).copy(
            id = workout.id,
            dayLabel = workout.dayLabel,
            status = workout.status,
            priorityMuscles = sortedGoals.map { it.muscleGroup.lowercase() }.distinct()
        )
    }

    /**
     * Overload for callers holding unsorted goals. It sorts them the same way generate does,
     * derives the title label and delegates. The explanation passes through unchanged and becomes
     * the body of the first tip when no later goal type differs from the dominant one.
     */
    fun tipsForGoals(
        context: Context,
        language: AppLanguage,
        goals: List<MuscleGoal>,
        explanation: String
    ): List<AiTip> {
        val sortedGoals = goals.sortedWith(
            compareByDescending<MuscleGoal> { it.priority }.thenByDescending { it.frequencyPerWeek }
        )
        val primaryLabel = muscleTitleLabels(context, language, sortedGoals).joinToString(" + ")
        val dominantGoal = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY
        return tipsForGoals(context, language, sortedGoals, primaryLabel, explanation, dominantGoal)
    }

    /**
     * Expects goals already sorted by priority and frequency. The default dominantGoal reads the
     * first element, so the order of the list decides which tip texts are chosen.
     */
    fun tipsForGoals(
        context: Context,
        language: AppLanguage,
        sortedGoals: List<MuscleGoal>,
        primaryLabel: String,
        explanation: String,
        dominantGoal: GoalType = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY
    ): List<AiTip> = buildTips(
        context, language, sortedGoals, primaryLabel, explanation, dominantGoal
    )

    /**
     * Lists exercises that could replace current inside workout. With a non-blank query, the
     * catalog search drives the result. Otherwise candidates come from the goal list for current's
     * target muscle, filtered by isAllowed, and fall back to the goal's fallback list when that
     * leaves nothing. current.slug itself is excluded on every path. Removing other exercises
     * already present is the job of excludeOccupiedReplacementCandidates.
     */
    fun replacementCandidates(
        context: Context,
        language: AppLanguage,
        current: PlannedExercise,
        workout: ScheduledWorkout,
        goals: List<MuscleGoal>,
        limitations: List<String>,
        query: String = ""
    ): List<PlannedExercise> {
        val sortedGoals = goals.sortedWith(
            compareByDescending<MuscleGoal> { it.priority }.thenByDescending { it.frequencyPerWeek }
        )
        val dominantGoal = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY

        if (query.isNotBlank()) {
            // Results on this path pass only the search itself and the catalog and place checks
            // inside plannedFromSlug. Limitations and allowed muscles play no part here.
            return ExerciseSearchRepository.searchSlugs(context, language, query, workout.place, current.targetMuscle)
                .filterNot { slug ->
                    slug == current.slug || ExerciseCatalog.placeVariant(slug, workout.place) == current.slug
                }
                .mapNotNull { slug ->
                    plannedFromSlug(context, language, slug, workout.place, dominantGoal)
                }
        }

        val allowedMuscles = expandAllowedMuscles(goals.map { it.muscleGroup.lowercase() }.toSet())
        // The first goal, which has the highest priority, whose widened muscle set contains the
        // target muscle decides the template adjustment. Example: an exercise targeting quads
        // matches a thighs goal, because thighs widens to quads and hamstrings. If no goal
        // matches, the dominant goal is used.
        val targetGoalType = sortedGoals
            .firstOrNull { goal ->
                expandAllowedMuscles(setOf(goal.muscleGroup.lowercase())).contains(current.targetMuscle)
            }
            ?.goalType
            ?: dominantGoal
        // Same search as above, but it keeps the goal's own muscle name, so a quads exercise under
        // a thighs goal looks up slugsFor("thighs"). With no matching goal, the exercise's own
        // target muscle is used, lowercased.
        val muscleForTarget = sortedGoals
            .firstOrNull { goal ->
                expandAllowedMuscles(setOf(goal.muscleGroup.lowercase())).contains(current.targetMuscle)
            }
            ?.muscleGroup
            ?.lowercase()
            ?: current.targetMuscle.lowercase()

        // isAllowed is called without a goal or primary muscle here, so only the plain
        // allowed-muscle match, the place check and the limitation checks apply.
        val primary = slugsFor(muscleForTarget, targetGoalType, workout.place)
            .filter { slug -> isAllowed(slug, allowedMuscles, workout.place, limitations) }
            .filterNot { slug -> slug == current.slug || ExerciseCatalog.placeVariant(slug, workout.place) == current.slug }

        // The template follows targetGoalType, but toPlanned receives dominantGoal. The suggested
        // weight is therefore dropped whenever the dominant goal is FAT_LOSS, TONE or ENDURANCE,
        // even if the target goal kept the load.
        var candidates = primary.mapNotNull { slug ->
            templateFor(slug, targetGoalType)?.let { template ->
                toPlanned(template, context, language, slug, workout.place, dominantGoal)
            }
        }
        // Falls back only when the muscle-specific list yields nothing at all, never to pad a
        // short list.
        if (candidates.isEmpty()) {
            candidates = fallbackSlugs(targetGoalType)
                .filter { slug -> isAllowed(slug, allowedMuscles, workout.place, limitations) && slug != current.slug }
                .mapNotNull { slug ->
                    templateFor(slug, targetGoalType)?.let { template ->
                        toPlanned(template, context, language, slug, workout.place, dominantGoal)
                    }
                }
        }
        return candidates
    }

    /**
     * Turns a catalog slug usable at place into a PlannedExercise. It returns null for slugs
     * missing from ExerciseCatalog.all or not available at the place. Slugs with a baseTemplates
     * entry get the goal-adjusted template. Other slugs get a fixed 3 sets of 10-12 with 60 s rest
     * and no weight, whatever the goal.
     */
    fun plannedFromSlug(
        context: Context,
        language: AppLanguage,
        slug: String,
        place: TrainingPlace,
        goalType: GoalType
    ): PlannedExercise? {
        if (ExerciseCatalog.all[slug] == null) return null
        if (!ExerciseCatalog.isAvailableAtPlace(slug, place)) return null
        val template = templateFor(slug, goalType)
        return if (template != null) {
            toPlanned(template, context, language, slug, place, goalType)
        } else {
            toPlanned(
                ExerciseTemplate(slug, 3, "10-12", 0f, 60),
                context, language, slug, place, goalType
            )
        }
    }

    /**
     * Chooses one explanation string by dominant goal and fills it with the muscle names joined by
     * commas. FAT_LOSS and TONE share a text, as do HYPERTROPHY and STRENGTH; MAINTENANCE and
     * RECOVERY reach the generic text.
     */
    private fun buildExplanation(
        context: Context,
        language: AppLanguage,
        sortedGoals: List<MuscleGoal>,
        titleMuscles: List<String>
    ): String {
        val primary = titleMuscles.joinToString(", ")
        val dominantGoal = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY
        return when (dominantGoal) {
            GoalType.FAT_LOSS, GoalType.TONE ->
                context.stringForLanguage(language, R.string.plan_explanation_fat_loss, primary)
            GoalType.ENDURANCE ->
                context.stringForLanguage(language, R.string.plan_explanation_endurance, primary)
            GoalType.CARDIO ->
                context.stringForLanguage(language, R.string.plan_explanation_cardio, primary)
            GoalType.TECHNIQUE_CONTROL ->
                context.stringForLanguage(language, R.string.plan_explanation_technique, primary)
            GoalType.HYPERTROPHY, GoalType.STRENGTH ->
                context.stringForLanguage(language, R.string.plan_explanation_hypertrophy, primary)
            else ->
                context.stringForLanguage(language, R.string.plan_explanation_primary, primary)
        }
    }

    /**
     * Returns exactly two tips. The first pairs a goal-specific title with either a multi-goal
     * note or the plan explanation. The second is a rest tip chosen by goal, where HYPERTROPHY,
     * STRENGTH, MAINTENANCE and RECOVERY share the generic rest texts.
     */
    private fun buildTips(
        context: Context,
        language: AppLanguage,
        sortedGoals: List<MuscleGoal>,
        primaryLabel: String,
        explanation: String,
        dominantGoal: GoalType
    ): List<AiTip> {
        val goalNames = sortedGoals.map { goalTypeLabel(context, language, it.goalType) }
        // Up to three distinct localized goal names, in priority order. distinct runs on the
        // labels rather than on the enum values.
        val goalsSummary = goalNames.distinct().take(3).joinToString(" + ")

        val tip1 = when (dominantGoal) {
            GoalType.FAT_LOSS, GoalType.TONE ->
                context.stringForLanguage(language, R.string.plan_tip_fat_loss, primaryLabel)
            GoalType.ENDURANCE ->
                context.stringForLanguage(language, R.string.plan_tip_endurance, primaryLabel)
            GoalType.CARDIO ->
                context.stringForLanguage(language, R.string.plan_tip_cardio, primaryLabel)
            GoalType.TECHNIQUE_CONTROL ->
                context.stringForLanguage(language, R.string.plan_tip_technique, primaryLabel)
            GoalType.HYPERTROPHY, GoalType.STRENGTH ->
                context.stringForLanguage(language, R.string.plan_tip_hypertrophy, primaryLabel)
            else -> context.stringForLanguage(language, R.string.plan_tip_priority, primaryLabel)
        }

        val tip2Title = when (dominantGoal) {
            GoalType.FAT_LOSS, GoalType.TONE ->
                context.stringForLanguage(language, R.string.plan_tip_rest_fat_loss)
            GoalType.ENDURANCE ->
                context.stringForLanguage(language, R.string.plan_tip_rest_endurance)
            GoalType.CARDIO ->
                context.stringForLanguage(language, R.string.plan_tip_rest_cardio)
            GoalType.TECHNIQUE_CONTROL ->
                context.stringForLanguage(language, R.string.plan_tip_rest_technique)
            else -> context.stringForLanguage(language, R.string.plan_tip_rest)
        }

        val tip2Body = when (dominantGoal) {
            GoalType.FAT_LOSS, GoalType.TONE ->
                context.stringForLanguage(language, R.string.plan_tip_rest_fat_loss_detail)
            GoalType.ENDURANCE ->
                context.stringForLanguage(language, R.string.plan_tip_rest_endurance_detail)
            GoalType.CARDIO ->
                context.stringForLanguage(language, R.string.plan_tip_rest_cardio_detail)
            GoalType.TECHNIQUE_CONTROL ->
                context.stringForLanguage(language, R.string.plan_tip_rest_technique_detail)
            else -> context.stringForLanguage(language, R.string.plan_tip_rest_detail)
        }

        // Example: goals glutes HYPERTROPHY then abs FAT_LOSS give secondaryGoals [FAT_LOSS], so
        // the multi-goal note is used. Goals glutes and chest, both HYPERTROPHY, give
        // [HYPERTROPHY], so the explanation is used instead.
        val secondaryGoals = sortedGoals.drop(1).map { it.goalType }.distinct()
        // GoalType is an enum, so identity comparison equals equality here. The multi-goal note
        // appears only when some later goal differs from the dominant one.
        val tip3Body = if (secondaryGoals.any { it !== dominantGoal }) {
            context.stringForLanguage(language, R.string.plan_tip_multi_goal, goalsSummary)
        } else {
            explanation
        }

        return listOf(
            AiTip(tip1, tip3Body),
            AiTip(tip2Title, tip2Body)
        )
    }

    /**
     * Exhaustive over GoalType with no else branch, so adding an enum constant stops this from
     * compiling until a label is added.
     */
    private fun goalTypeLabel(context: Context, language: AppLanguage, type: GoalType): String =
        when (type) {
            GoalType.FAT_LOSS -> context.stringForLanguage(language, R.string.goal_fat_loss)
            GoalType.TONE -> context.stringForLanguage(language, R.string.goal_tone)
            GoalType.ENDURANCE -> context.stringForLanguage(language, R.string.goal_endurance)
            GoalType.CARDIO -> context.stringForLanguage(language, R.string.goal_cardio)
            GoalType.TECHNIQUE_CONTROL -> context.stringForLanguage(language, R.string.goal_technique_control)
            GoalType.HYPERTROPHY -> context.stringForLanguage(language, R.string.goal_hypertrophy)
            GoalType.STRENGTH -> context.stringForLanguage(language, R.string.goal_strength)
            GoalType.MAINTENANCE -> context.stringForLanguage(language, R.string.goal_maintenance)
            GoalType.RECOVERY -> context.stringForLanguage(language, R.string.goal_recovery)
        }

    /**
     * Example: goals Glutes, abs, glutes give ["glutes", "abs"] before localization. A fifth
     * distinct muscle never reaches a title.
     */
    private fun muscleTitleLabels(
        context: Context,
        language: AppLanguage,
        sortedGoals: List<MuscleGoal>
    ): List<String> =
        sortedGoals.map { it.muscleGroup.lowercase() }.distinct().take(4)
            .map { ExerciseCatalog.muscleName(context, language, it) }

    /**
     * Widens goal muscles to the catalog muscle names they cover, one level deep: thighs adds
     * quads and hamstrings, upper_back and lats add back, waist adds abs, and neck adds shoulders.
     * Example: {thighs, glutes} becomes {thighs, glutes, quads, hamstrings}. The mapping runs one
     * way only, so abs does not add waist, and unknown names pass through unchanged.
     */
    private fun expandAllowedMuscles(base: Set<String>): Set<String> {
        val expanded = base.toMutableSet()
        base.forEach { muscle ->
            when (muscle) {
                "thighs" -> expanded.addAll(setOf("thighs", "quads", "hamstrings"))
                "upper_back", "lats" -> expanded.addAll(setOf("back", muscle))
                "waist" -> expanded.addAll(setOf("waist", "abs"))
                "neck" -> expanded.addAll(setOf("neck", "shoulders"))
            }
        }
        return expanded
    }

    /**
     * Selects exercises for one slot in phases. It starts with cardio for CARDIO or ENDURANCE
     * plans, then two core moves for fat-loss style plans, then a fixed glute list for glute
     * hypertrophy or strength. After that comes a round-robin over the goal muscles, and finally
     * the fallback list, with the later phases stopping at the duration-based count. The picks are
     * converted with per-exercise goal templates, and reconcileUsableExercises decides the final
     * list.
     */
    private fun buildWorkout(
        context: Context,
        language: AppLanguage,
        index: Int,
        slot: WorkoutSlot,
        sortedGoals: List<MuscleGoal>,
        allowedMuscles: Set<String>,
        limitations: List<String>,
        profile: UserProfile? = null
    ): ScheduledWorkout {
        val count = exerciseCountForDuration(slot.durationMin)
        // selected keeps insertion order, so exercises appear in the order the phases picked them.
        // selectedCanonical holds each pick's dedupe key, so two slugs that map to the same key
        // are not both taken.
        val selected = LinkedHashSet<String>()
        val selectedCanonical = LinkedHashSet<String>()
        val dominantGoal = sortedGoals.firstOrNull()?.goalType ?: GoalType.HYPERTROPHY
        // True when any goal names waist or abs, or when any goal is FAT_LOSS, TONE or ENDURANCE.
        // The core phase below also requires the dominant goal to be one of those three.
        val needsAbs = sortedGoals.any { goal ->
            val muscle = goal.muscleGroup.lowercase()
            muscle in setOf("waist", "abs") ||
                goal.goalType in setOf(GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE)
        }

        // Single entry point for picks. It rejects slugs the profile disallows, exact repeats, and
        // slugs whose dedupe key was already taken. The key is recorded only after the earlier
        // checks pass, so a rejected slug leaves no trace. It returns whether the slug was added.
        fun tryAdd(slug: String): Boolean {
            if (!profileAllows(context, slug, slot.place, profile)) return false
            if (selected.contains(slug)) return false
            val dedupeKey = ExerciseCatalog.planDedupeKey(context, language, slug, slot.place)
            if (!selectedCanonical.add(dedupeKey)) return false
            selected.add(slug)
            return true
        }

        if (dominantGoal == GoalType.CARDIO || dominantGoal == GoalType.ENDURANCE) {
            // Example: CARDIO with count 8 takes 8 / 2 = 4 cardio slugs, and with count 4 it takes
            // max(2, 3) = 3; ENDURANCE always tries 2. take runs before tryAdd, so a rejected slug
            // is not replaced and fewer may be added.
            val cardioSlots = if (dominantGoal == GoalType.CARDIO) (count / 2).coerceAtLeast(3) else 2
            slugsFor("cardio", dominantGoal, slot.place)
                .filter { slug -> isAllowed(slug, allowedMuscles, slot.place, limitations, dominantGoal, "cardio") }
                .take(cardioSlots)
                .forEach { tryAdd(it) }
        }

        if (needsAbs && dominantGoal in setOf(GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE)) {
            // Takes at most two of these, in this order. As above, a slug that tryAdd rejects is
            // not replaced by the next one.
            listOf("plank", "ab_crunch", "dead_bug", "mountain_climbers")
                .filter { slug -> isAllowed(slug, allowedMuscles, slot.place, limitations) }
                .take(2)
                .forEach { tryAdd(it) }
        }

        val orderedMuscles = sortedGoals.map { it.muscleGroup.lowercase() }.distinct()
        // Glute hypertrophy or strength plans start with a fixed glute list chosen by place. Here
        // MIXED uses the gym list, whereas slugsFor puts MIXED under its else lists.
        if (orderedMuscles.contains("glutes") && dominantGoal in setOf(GoalType.HYPERTROPHY, GoalType.STRENGTH)) {
            when (slot.place) {
                TrainingPlace.GYM, TrainingPlace.MIXED -> listOf(
                    "hip_thrust",
                    "romanian_deadlift",
                    "hyperextension",
                    "leg_abduction",
                    "glute_kickback",
                    "reverse_lunge",
                    "leg_press"
                )
                TrainingPlace.HOME -> listOf(
                    "single_leg_glute_bridge",
                    "bodyweight_lunge",
                    "donkey_kick",
                    "glute_kickback",
                    "clamshell",
                    "floor_hyperextension"
                )
                TrainingPlace.OUTDOOR -> listOf(
                    "bodyweight_lunge",
                    "step_up",
                    "glute_kickback",
                    "squat",
                    "jump_squat"
                )
            }.filter { slug -> isAllowed(slug, allowedMuscles, slot.place, limitations, dominantGoal, "glutes") }
                .forEach { slug ->
                    if (selected.size < count) tryAdd(slug)
                }
        }

        // For each distinct muscle, the first goal naming it in sorted order supplies the goal
        // type, so the higher-priority goal wins when a muscle appears twice. first cannot fail
        // because every key came from sortedGoals. Candidates are filtered up front by both
        // isAllowed and profileAllows.
        val perMuscleCandidates = orderedMuscles.associateWith { muscleGroup ->
            val muscleGoal = sortedGoals.first { it.muscleGroup.lowercase() == muscleGroup }
            slugsFor(muscleGroup, muscleGoal.goalType, slot.place).filter { slug ->
                isAllowed(slug, allowedMuscles, slot.place, limitations, muscleGoal.goalType, muscleGroup) &&
                    profileAllows(context, slug, slot.place, profile)
            }
        }

        // Round-robin: round r offers each muscle its r-th candidate, highest-priority muscle
        // first. Example: glutes [a, b, c] and back [x, y] with count 6 give a, x, b, y, c; round
        // 3 adds nothing, so the loop ends with five picks. The loop also ends at the first round
        // in which no muscle adds anything, even if later positions hold unused slugs. The
        // fallback step below then fills the gap.
        var round = 0
        while (selected.size < count) {
            var added = false
            for (muscleGroup in orderedMuscles) {
                if (selected.size >= count) break
                val candidates = perMuscleCandidates[muscleGroup].orEmpty()
                if (round < candidates.size && candidates[round] !in selected && tryAdd(candidates[round])) {
                    added = true
                }
            }
            if (!added) break
            round++
        }

        // Tops up from the dominant goal's fallback list until count is reached.
        if (selected.size < count) {
            fallbackSlugs(dominantGoal)
                .filter { slug -> isAllowed(slug, allowedMuscles, slot.place, limitations) }
                .forEach { slug ->
                    if (selected.size < count) tryAdd(slug)
                }
        }

        if (selected.isEmpty()) {
            fallbackSlugs(dominantGoal)
                .filter { slug -> isAllowed(slug, allowedMuscles, slot.place, limitations) }
                .take(count)
                .forEach { tryAdd(it) }
        }

        // Each exercise takes the goal of the first priority goal whose widened muscles contain
        // its catalog target muscle, or the dominant goal if none does. In a plan with glutes
        // HYPERTROPHY plus abs FAT_LOSS, an exercise the catalog lists under abs gets fat-loss
        // sets and reps. Slugs without a baseTemplates entry make templateFor return null and are
        // dropped here.
        val planned = selected.mapNotNull { baseSlug ->
            val def = ExerciseCatalog.all[baseSlug]
            val muscle = def?.targetMuscle
            val exerciseGoal = if (muscle != null) {
                sortedGoals.firstOrNull { goal ->
                    expandAllowedMuscles(setOf(goal.muscleGroup.lowercase())).contains(muscle)
                }?.goalType ?: dominantGoal
            } else {
                dominantGoal
            }
            templateFor(baseSlug, exerciseGoal)?.let { template ->
                toPlanned(template, context, language, baseSlug, slot.place, exerciseGoal)
            }
        }

        // This step may drop, deduplicate, top up and trim the list; the workout holds exactly
        // what it returns.
        val finalized = reconcileUsableExercises(
            context,
            language,
            planned,
            count,
            slot.place,
            dominantGoal,
            allowedMuscles,
            limitations,
            profile
        )

        // In both callers allowedMuscles derives from the goals, so with no goals both sources are
        // empty and the headline falls back to "—".
        val muscleLabels = muscleTitleLabels(context, language, sortedGoals).ifEmpty {
            allowedMuscles.take(3).map { ExerciseCatalog.muscleName(context, language, it) }
        }
        val placeLabel = when (slot.place) {
            TrainingPlace.GYM -> context.stringForLanguage(language, R.string.place_gym)
            TrainingPlace.MIXED -> context.stringForLanguage(language, R.string.place_mixed)
            TrainingPlace.HOME -> context.stringForLanguage(language, R.string.place_home)
            TrainingPlace.OUTDOOR -> context.stringForLanguage(language, R.string.place_outdoor)
        }
        val headline = muscleLabels.joinToString(" + ").ifBlank { "—" }

        // Gets a fresh random id on every build, which rebuildWorkout then overwrites to keep the
        // existing one. goal stores the lowercased enum name of the dominant goal.
        return ScheduledWorkout(
            id = UUID.randomUUID().toString(),
            dayLabel = context.stringForLanguage(language, R.string.plan_workout_n, index + 1),
            title = "$headline · $placeLabel",
            durationMin = slot.durationMin,
            goal = dominantGoal.name.lowercase(),
            exercises = finalized,
            place = slot.place,
            priorityMuscles = orderedMuscles
        )
    }

    /**
     * Maps a goal to one of the four fallback lists. ENDURANCE shares the fat-loss list, and any
     * goal not named here uses the hypertrophy list.
     */
    private fun fallbackSlugs(dominantGoal: GoalType): List<String> = when (dominantGoal) {
        GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE -> fatLossFallbackSlugs
        GoalType.CARDIO -> cardioFallbackSlugs
        GoalType.TECHNIQUE_CONTROL -> techniqueFallbackSlugs
        else -> hypertrophyFallbackSlugs
    }

    /**
     * Final pass over a workout's exercises. It re-checks each one with isAllowed, without goal or
     * primary muscle, and with profileAllows. A pick admitted earlier only through a goal-specific
     * list, such as a glute slug whose target muscle lies outside allowedMuscles, is removed here.
     * It then keeps the first exercise per canonical slug, tops up from a place-specific reserve,
     * and adds one bodyweight exercise outdoors if the list is still empty. Finally it trims to
     * targetCount and caps sets for conservative starts.
     */
    private fun reconcileUsableExercises(
        context: Context,
        language: AppLanguage,
        selected: List<PlannedExercise>,
        targetCount: Int,
        place: TrainingPlace,
        dominantGoal: GoalType,
        allowedMuscles: Set<String>,
        limitations: List<String>,
        profile: UserProfile? = null
    ): List<PlannedExercise> {
        val usable = selected.filter { exercise ->
            isAllowed(exercise.slug, allowedMuscles, place, limitations) &&
                profileAllows(context, exercise.slug, place, profile)
        }
        val deduped = usable.distinctBy { ExerciseCatalog.canonicalSlug(it.slug) }.toMutableList()
        // GYM and MIXED use the goal's fallback list followed by basic moves. HOME and OUTDOOR use
        // fixed lists that ignore the goal.
        val reserve = when (place) {
            TrainingPlace.GYM, TrainingPlace.MIXED -> fallbackSlugs(dominantGoal) + listOf(
                "squat",
                "glute_bridge",
                "push_up",
                "plank",
                "bodyweight_lunge"
            )
            TrainingPlace.HOME -> listOf(
                "glute_bridge",
                "donkey_kick",
                "bodyweight_lunge",
                "squat",
                "push_up",
                "plank",
                "dead_bug",
                "mountain_climbers",
                "marching_in_place"
            )
            TrainingPlace.OUTDOOR -> listOf(
                "donkey_kick",
                "bodyweight_lunge",
                "squat",
                "step_up",
                "push_up",
                "pull_up",
                "chin_up",
                "bench_dip",
                "hanging_leg_raise",
                "brisk_walk",
                "light_jog",
                "jumping_jacks"
            )
        }

        // Each reserve slug is compared by the canonical slug of its place variant, the same form
        // toPlanned stores. A reserve entry whose variant is already present is therefore skipped.
        reserve.forEach { slug ->
            if (deduped.size >= targetCount || ExerciseCatalog.all[slug] == null) return@forEach
            val placeSlug = ExerciseCatalog.placeVariant(slug, place)
            val canonical = ExerciseCatalog.canonicalSlug(placeSlug)
            if (deduped.any { ExerciseCatalog.canonicalSlug(it.slug) == canonical }) return@forEach
            if (!isAllowed(slug, allowedMuscles, place, limitations)) return@forEach
            if (!profileAllows(context, slug, place, profile)) return@forEach
            // plannedFromSlug applies the dominant goal's template here, not the per-muscle goal
            // that buildWorkout uses.
            plannedFromSlug(context, language, slug, place, dominantGoal)?.let { deduped.add(it) }
        }

        // Outdoors with nothing usable: add the first compatible bodyweight exercise.
        if (deduped.isEmpty() && place == TrainingPlace.OUTDOOR) {
            // Stops at the first slug that yields an exercise, so at most one is added. The
            // OutdoorEquipmentConstraints check runs on the planned slug, which is the place
            // variant.
            listOf("push_up", "chin_up", "bodyweight_lunge", "squat", "brisk_walk").firstNotNullOfOrNull { slug ->
                if (!isAllowed(slug, allowedMuscles, place, limitations)) return@firstNotNullOfOrNull null
                if (!profileAllows(context, slug, place, profile)) return@firstNotNullOfOrNull null
                plannedFromSlug(context, language, slug, place, dominantGoal)
                    ?.takeIf { OutdoorEquipmentConstraints.isCompatible(it.slug) }
            }?.let { deduped.add(it) }
        }

        // Beginners, users under 18 and users aged 60 or over get at most 2 sets per exercise. A
        // 4-set hip_thrust becomes 2, while a 1-set treadmill stays 1.
        return if (profile?.let { conservativeStart(it) } == true) {
            deduped.take(targetCount).map { exercise ->
                exercise.copy(plannedSets = exercise.plannedSets.coerceAtMost(2))
            }
        } else {
            deduped.take(targetCount)
        }
    }

    /**
     * Profile gate, applied to the canonical slug of the place variant. A null profile allows
     * everything. Conservative-start users are refused jump_squat, burpee and jumping_jacks. With
     * an empty equipment list no equipment check is made. Otherwise the exercise needs a reference
     * entry, and every item of its equipment must be bodyweight, owned, or an outdoor fixture.
     */
    private fun profileAllows(
        context: Context,
        slug: String,
        place: TrainingPlace,
        profile: UserProfile?
    ): Boolean {
        if (profile == null) return true
        val placeVariant = ExerciseCatalog.placeVariant(slug, place)
        val canonical = ExerciseCatalog.canonicalSlug(placeVariant)
        if (conservativeStart(profile) && canonical in setOf("jump_squat", "burpee", "jumping_jacks")) {
            return false
        }
        if (profile.equipment.isEmpty()) return true
        // A new LocalExerciseReferenceRepository is built on each call. A slug with no reference
        // entry is refused whenever the user has listed equipment.
        val reference = LocalExerciseReferenceRepository(context).get(canonical) ?: return false
        // Owned items are trimmed and lowercased before comparison, while reference items are
        // compared as stored. For example, " Dumbbells" matches a reference item "dumbbells".
        val owned = profile.equipment.map { it.trim().lowercase() }.toSet()
        // all is true for an empty list, so a reference with no equipment always passes. Outdoors,
        // bench, pull_up_bar and parallel_bars count as available without being owned.
        return reference.equipment.all { item ->
            item in setOf("bodyweight", "body_only", "none") ||
                item in owned ||
                place == TrainingPlace.OUTDOOR && item in setOf("bench", "pull_up_bar", "parallel_bars")
        }
    }

    /**
     * Example: age 60 counts as conservative even for non-beginners, and age 17 always does. Age
     * 59 counts only when the level is BEGINNER.
     */
    private fun conservativeStart(profile: UserProfile): Boolean =
        profile.trainingLevel == TrainingLevel.BEGINNER || profile.age < 18 || profile.age >= 60

    /**
     * Removes candidates whose canonical slug is already in the workout, including the exercise
     * being replaced. It keeps only the first candidate per canonical slug and preserves order.
     */
    fun excludeOccupiedReplacementCandidates(candidates: List<PlannedExercise>, workout: ScheduledWorkout): List<PlannedExercise> {
        val occupied = workout.exercises.map { ExerciseCatalog.canonicalSlug(it.slug) }.toSet()
        return candidates
            .filterNot { ExerciseCatalog.canonicalSlug(it.slug) in occupied }
            .distinctBy { ExerciseCatalog.canonicalSlug(it.slug) }
    }

    /**
     * Returns the baseTemplates entry adjusted for the goal, or null for slugs without a template.
     */
    private fun templateFor(slug: String, goalType: GoalType): ExerciseTemplate? {
        val base = baseTemplates[slug] ?: return null
        // MAINTENANCE and RECOVERY reach the final branch: one set fewer but at least 2, and 85%
        // of the load. bench_press 4 × 50 kg becomes 3 × 42.5 kg.
        return when (goalType) {
            // Fat-loss style: one set fewer but at least 2, higher reps, no load, and 15 s less
            // rest with a floor of 30. Example: hip_thrust 4 × 8-10, 60 kg, 120 s becomes 3 ×
            // 12-16, 0 kg, 105 s, and plank with 3 sets and 45 s becomes 2 × 40-60 with 30 s.
            GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE -> base.copy(
                sets = (base.sets - 1).coerceAtLeast(2),
                reps = when {
                    slug == "plank" -> "40-60"
                    slug == "mountain_climbers" -> "30-45"
                    else -> "12-16"
                },
                weightKg = 0f,
                restSec = (base.restSec - 15).coerceAtLeast(30)
            )
            // Cardio keeps reps and sets, with at least 1 set, and cuts rest by 10 s to a floor of
            // 20. Treadmill rest goes from 60 s to 50 s, and mountain_climbers from 30 s to 20 s.
            GoalType.CARDIO -> base.copy(
                sets = 1.coerceAtLeast(base.sets),
                weightKg = 0f,
                restSec = (base.restSec - 10).coerceAtLeast(20)
            )
            // HYPERTROPHY and STRENGTH use the table values unchanged.
            GoalType.HYPERTROPHY, GoalType.STRENGTH -> base
            // Technique: 3 sets of 8-10 (plank 20-30), half the load capped at 20 kg for
            // heavySlugs and no load otherwise, and 15 s more rest capped at 120. Example:
            // leg_press 80 kg, 90 s becomes 20 kg (halved to 40, then capped) and 105 s.
            // hip_thrust rest would reach 135 and is capped to 120.
            GoalType.TECHNIQUE_CONTROL -> base.copy(
                sets = 3,
                reps = if (slug == "plank") "20-30" else "8-10",
                weightKg = if (slug in heavySlugs()) (base.weightKg * 0.5f).coerceAtMost(20f) else 0f,
                restSec = (base.restSec + 15).coerceAtMost(120)
            )
            else -> base.copy(
                sets = (base.sets - 1).coerceAtLeast(2),
                weightKg = (base.weightKg * 0.85f).coerceAtMost(base.weightKg)
            )
        }
    }

    /**
     * Consulted only by the TECHNIQUE_CONTROL template, to decide whether any load is suggested.
     */
    private fun heavySlugs(): Set<String> = setOf(
        "leg_press",
        "hip_thrust",
        "squat",
        "bench_press",
        "dumbbell_press",
        "shoulder_press"
    )

    /**
     * Decides whether slug may enter a workout at place, given the goal muscles and the user's
     * limitations. The slug needs a catalog entry and a place fit, then a muscle match whose rule
     * depends on the optional goal and primary muscle, and finally it must pass limitation filters
     * on its place variant. Without dominantGoal and primaryMuscle, only the plain allowed-muscle
     * rule applies, or the cardio-list rule when allowedMuscles holds cardio.
     */
    private fun isAllowed(
        slug: String,
        allowedMuscles: Set<String>,
        place: TrainingPlace,
        limitations: List<String>,
        dominantGoal: GoalType? = null,
        primaryMuscle: String? = null
    ): Boolean {
        val def = ExerciseCatalog.all[slug] ?: return false
        if (!fitsPlace(def, slug, place)) return false
        // Glute picks may come from the goal's glute list even when their catalog muscle is
        // outside the allowed set. Technique picks must appear on the muscle's technique list.
        // When a goal names cardio, slugs on the cardio list pass, and any other slug must match
        // one of the remaining muscles.
        val muscleMatch = when {
            primaryMuscle?.lowercase() == "glutes" && dominantGoal != null ->
                slugsFor("glutes", dominantGoal, place).contains(slug) ||
                    matchesAllowedMuscle(def.targetMuscle, allowedMuscles)
            dominantGoal == GoalType.TECHNIQUE_CONTROL && primaryMuscle != null ->
                slugsFor(primaryMuscle.lowercase(), GoalType.TECHNIQUE_CONTROL, place).contains(slug)
            !allowedMuscles.contains("cardio") ->
                matchesAllowedMuscle(def.targetMuscle, allowedMuscles)
            else ->
                slugsFor("cardio", dominantGoal ?: GoalType.CARDIO, place).contains(slug) ||
                    matchesAllowedMuscle(def.targetMuscle, allowedMuscles - "cardio")
        }
        if (!muscleMatch) {
            // Shoulder and neck picks that fail the muscle match are still accepted when slugsFor
            // lists them for that muscle. The goal defaults to HYPERTROPHY when none was given.
            if (primaryMuscle?.lowercase() == "shoulders" || primaryMuscle?.lowercase() == "neck") {
                val goal = dominantGoal ?: GoalType.HYPERTROPHY
                if (!slugsFor(primaryMuscle!!.lowercase(), goal, place).contains(slug)) return false
            } else {
            return false
            }
        }
        // Limitation checks run on the slug after place substitution. Limitation strings must
        // match exactly; for example, squat, lunge and step_up fail under a "knees" limitation.
        val checkSlug = ExerciseCatalog.placeVariant(slug, place)
        val kneeRiskySlugs = setOf("squat", "lunge", "leg_press", "goblet_squat", "bodyweight_lunge", "jump_squat", "step_up")
        if (limitations.contains("knees") && checkSlug in kneeRiskySlugs) return false
        if ((limitations.contains("heart") || limitations.contains("pressure")) &&
            checkSlug in setOf("leg_press", "squat", "goblet_squat", "jump_squat", "bench_press")
        ) return false
        if (limitations.any { it in setOf("back", "lower_back", "back_injury") } &&
            checkSlug in setOf("hyperextension", "floor_hyperextension", "superman")
        ) return false
        if (limitations.any { it in setOf("shoulders", "shoulders_injury") } &&
            checkSlug in setOf("lateral_raise", "shoulder_press", "bench_press", "push_up", "bench_dip", "band_overhead_triceps")
        ) return false
        return true
    }

    /**
     * Widens allowedMuscles again before the lookup, so callers may pass the set without expanding
     * it first.
     */
    private fun matchesAllowedMuscle(exerciseMuscle: String, allowedMuscles: Set<String>): Boolean =
        expandAllowedMuscles(allowedMuscles).contains(exerciseMuscle)

    /**
     * GYM and MIXED accept every catalog exercise. HOME accepts exercises marked home-suitable and
     * not gym-only, and also any slug whose place variant differs from it. OUTDOOR defers to
     * OutdoorEquipmentConstraints, applied to the variant.
     */
    private fun fitsPlace(def: ExerciseCatalog.Def, slug: String, place: TrainingPlace): Boolean {
        return when (place) {
            TrainingPlace.GYM, TrainingPlace.MIXED -> true
            TrainingPlace.HOME ->
                (def.homeOk && !def.gymOnly) || ExerciseCatalog.placeVariant(slug, place) != slug
            TrainingPlace.OUTDOOR ->
                OutdoorEquipmentConstraints.isCompatible(ExerciseCatalog.placeVariant(slug, place))
        }
    }

    /**
     * Returns an ordered candidate list for a muscle, goal and place; order matters because
     * callers take from the front. Only GYM gets the longer lists for chest, shoulders, back,
     * glutes and thighs, while MIXED, HOME and OUTDOOR share the else lists here. triceps ignores
     * both goal and place, and an unknown muscle returns the goal's fallback list.
     */
    private fun slugsFor(muscle: String, goalType: GoalType, place: TrainingPlace): List<String> =
        when (muscle) {
            "chest" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH -> when (place) {
                    TrainingPlace.GYM -> listOf(
                        "barbell_bench_press",
                        "dumbbell_bench_press",
                        "bench_press",
                        "dumbbell_press",
                        "incline_dumbbell_press",
                        "chest_press_machine",
                        "cable_crossover",
                        "push_up"
                    )
                    else -> listOf("push_up", "dumbbell_bench_press", "dumbbell_press")
                }
                GoalType.FAT_LOSS, GoalType.ENDURANCE, GoalType.TONE -> listOf("push_up", "mountain_climbers")
                GoalType.TECHNIQUE_CONTROL -> listOf("push_up", "dead_bug")
                else -> listOf("push_up")
            }
            "shoulders", "neck" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH -> when (place) {
                    TrainingPlace.GYM -> listOf(
                        "dumbbell_shoulder_press",
                        "barbell_shoulder_press",
                        "seated_press",
                        "shoulder_press",
                        "face_pull",
                        "lateral_raise",
                        "lat_pulldown"
                    )
                    else -> listOf("dumbbell_shoulder_press", "band_pull_apart", "lateral_raise", "push_up")
                }
                GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE ->
                    listOf("band_pull_apart", "lateral_raise", "push_up", "mountain_climbers")
                GoalType.TECHNIQUE_CONTROL -> listOf("band_pull_apart", "lateral_raise", "dead_bug")
                else -> listOf("lateral_raise")
            }
            "biceps" -> when (goalType) {
                GoalType.FAT_LOSS, GoalType.ENDURANCE -> listOf("bicep_curl", "mountain_climbers")
                else -> listOf("bicep_curl", "hammer_curl", "barbell_curl")
            }
            "triceps" -> listOf("triceps_pushdown", "bench_dip", "band_overhead_triceps", "push_up", "bench_press")
            "back", "upper_back", "lats" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH -> when (place) {
                    TrainingPlace.GYM -> listOf("pull_up", "chin_up", "lat_pulldown", "seated_cable_row", "seated_row", "barbell_row", "one_arm_dumbbell_row", "hyperextension")
                    else -> listOf("one_arm_dumbbell_row", "band_pull_apart", "superman", "push_up", "plank")
                }
                GoalType.FAT_LOSS, GoalType.ENDURANCE -> listOf("superman", "hyperextension", "plank", "mountain_climber", "mountain_climbers")
                else -> listOf("superman", "hyperextension", "plank")
            }
            "glutes" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH -> when (place) {
                    TrainingPlace.GYM -> listOf(
                        "hip_thrust",
                        "romanian_deadlift",
                        "hyperextension",
                        "leg_abduction",
                        "glute_kickback",
                        "reverse_lunge",
                        "leg_press",
                        "barbell_glute_bridge",
                        "side_leg_raise"
                    )
                    else -> listOf(
                        "single_leg_glute_bridge",
                        "bodyweight_lunge",
                        "donkey_kick",
                        "glute_kickback",
                        "clamshell",
                        "floor_hyperextension",
                        "glute_bridge",
                        "step_up"
                    )
                }
                GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE ->
                    listOf("bodyweight_lunge", "step_up", "glute_kickback", "leg_abduction", "plank")
                GoalType.CARDIO -> listOf("step_up", "mountain_climbers", "marching_in_place")
                GoalType.TECHNIQUE_CONTROL -> when (place) {
                    TrainingPlace.GYM -> listOf("glute_bridge", "barbell_glute_bridge", "hyperextension", "side_leg_raise", "leg_abduction", "romanian_deadlift", "dead_bug")
                    else -> listOf("single_leg_glute_bridge", "glute_kickback", "clamshell", "donkey_kick", "dead_bug", "bodyweight_lunge", "floor_hyperextension")
                }
                else -> listOf("lunge", "leg_abduction")
            }
            "thighs", "quads" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH -> when (place) {
                    TrainingPlace.GYM -> listOf("barbell_squat", "leg_press", "goblet_squat", "squat", "lunge", "leg_extension")
                    else -> listOf("goblet_squat", "squat", "bodyweight_lunge", "step_up", "jump_squat")
                }
                GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE ->
                    listOf("bodyweight_lunge", "step_up", "squat", "jump_squat", "mountain_climber", "mountain_climbers")
                GoalType.TECHNIQUE_CONTROL ->
                    listOf("bodyweight_lunge", "step_up", "squat", "goblet_squat")
                else -> listOf("lunge", "step_up")
            }
            "hamstrings" -> when (goalType) {
                GoalType.HYPERTROPHY, GoalType.STRENGTH ->
                    listOf("romanian_deadlift", "dumbbell_stiff_deadlift", "lying_leg_curl", "band_good_morning", "hyperextension", "leg_press")
                GoalType.FAT_LOSS, GoalType.ENDURANCE ->
                    listOf("bodyweight_lunge", "band_good_morning", "superman", "dead_bug")
                else -> listOf("band_good_morning", "hyperextension", "bodyweight_lunge")
            }
            "calves" -> when (goalType) {
                GoalType.ENDURANCE, GoalType.CARDIO ->
                    listOf("band_calf_raise", "standing_calf_raise", "seated_calf_raise", "step_up", "lunge", "squat", "treadmill", "exercise_bike")
                else -> listOf("standing_calf_raise", "seated_calf_raise", "band_calf_raise", "step_up", "lunge", "squat")
            }
            "abs", "waist" -> when (goalType) {
                GoalType.FAT_LOSS, GoalType.TONE, GoalType.ENDURANCE ->
                    listOf("plank", "ab_crunch", "oblique_crunch", "hanging_leg_raise", "dead_bug", "mountain_climber", "mountain_climbers")
                GoalType.TECHNIQUE_CONTROL -> listOf("dead_bug", "plank", "ab_crunch", "oblique_crunch")
                else -> listOf("ab_crunch", "oblique_crunch", "hanging_leg_raise", "plank")
            }
            "cardio" -> cardioSlugs(place, goalType)
            else -> fallbackSlugs(goalType)
        }

    /**
     * The place alone decides the cardio list; the goal is accepted but not read. For CARDIO at
     * GYM, buildWorkout therefore tries treadmill, elliptical and exercise_bike first.
     */
    private fun cardioSlugs(place: TrainingPlace, @Suppress("UNUSED_PARAMETER") goalType: GoalType): List<String> =
        when (place) {
            TrainingPlace.GYM, TrainingPlace.MIXED ->
                listOf("treadmill", "elliptical", "exercise_bike", "rowing_machine", "step_up", "mountain_climber", "mountain_climbers")
            TrainingPlace.HOME ->
                listOf("marching_in_place", "jumping_jacks", "mountain_climber", "mountain_climbers", "burpee", "jump_rope", "step_up", "bodyweight_lunge", "jump_squat", "plank")
            TrainingPlace.OUTDOOR ->
                listOf("brisk_walk", "light_jog", "step_up", "bodyweight_lunge", "jump_squat", "mountain_climber", "mountain_climbers")
        }

    /**
     * Builds the PlannedExercise stored in a workout. The stored slug is the canonical form of the
     * place variant of the canonical base slug, so base slugs sharing a canonical form yield the
     * same stored slug. The catalog entry is looked up under that slug, then the base canonical
     * slug, then the raw slug. The caller must pass a slug present under one of these, or the !!
     * throws.
     */
    private fun toPlanned(
        template: ExerciseTemplate,
        context: Context,
        language: AppLanguage,
        baseSlug: String,
        place: TrainingPlace,
        goalType: GoalType
    ): PlannedExercise {
        val baseCanonical = ExerciseCatalog.canonicalSlug(baseSlug)
        val placeSlug = ExerciseCatalog.placeVariant(baseCanonical, place)
        val canonicalSlug = ExerciseCatalog.canonicalSlug(placeSlug)

        val def = ExerciseCatalog.all[canonicalSlug]
            ?: ExerciseCatalog.all[baseCanonical]
            ?: ExerciseCatalog.all[baseSlug]!!
        val isVariant = canonicalSlug != baseCanonical
        // A weight is suggested only for goals other than FAT_LOSS, ENDURANCE and TONE, away from
        // OUTDOOR, when no place substitution happened and the template carries a load. Example:
        // bench_press at GYM under HYPERTROPHY keeps 50 kg if its place variant is itself. The
        // same exercise under TONE, outdoors, or swapped for a variant gets null.
        val weight = when {
            goalType in setOf(GoalType.FAT_LOSS, GoalType.ENDURANCE, GoalType.TONE) -> null
            place == TrainingPlace.OUTDOOR -> null
            // The template is looked up by the base slug, so its load is not carried over to a
            // different variant.
            isVariant -> null
            template.weightKg > 0f -> template.weightKg
            else -> null
        }
        // Uses the base exercise's tip when the variant's tip is blank.
        val tip = ExerciseCatalog.tip(context, language, canonicalSlug).ifBlank {
            ExerciseCatalog.tip(context, language, baseCanonical)
        }
        return PlannedExercise(
            id = UUID.randomUUID().toString(),
            slug = canonicalSlug,
            name = ExerciseCatalog.name(context, language, canonicalSlug),
            targetMuscle = def.targetMuscle,
            plannedSets = template.sets,
            plannedReps = template.reps,
            plannedWeightKg = weight,
            restSec = template.restSec,
            techniqueTip = tip,
            place = place
        )
    }

    /**
     * Target exercise count by session length in minutes: up to 30 gives 4, 31-45 gives 5, 46-60
     * gives 6, 61-75 gives 7, and anything longer gives 8. Zero or negative durations also give 4.
     */
    private fun exerciseCountForDuration(durationMin: Int): Int = when {
        durationMin <= 30 -> 4
        durationMin <= 45 -> 5
        durationMin <= 60 -> 6
        durationMin <= 75 -> 7
        else -> 8
    }
}
