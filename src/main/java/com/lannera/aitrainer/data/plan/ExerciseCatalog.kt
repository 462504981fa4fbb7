/*
 * Defines the exercise catalog and turns stored workout plans into localized, place-appropriate
 * text. A fixed map from slug to definition holds name and tip resource ids, a target muscle and
 * place flags. Lookups for names, tips, muscles and images fall back to a
 * `LocalExerciseReferenceRepository`, built fresh from the application context on each call.
 * `placeVariant` swaps equipment-bound exercises for home or outdoor ones, and that choice feeds
 * `isAvailableAtPlace` and `planDedupeKey`. Localization runs `localizePlan` → `localizeWorkout` →
 * `localizeExercise`, which canonicalizes each slug before resolving its name, tip and rep text.
 */
package com.lannera.aitrainer.data.plan

import android.content.Context
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutPlan
import java.util.Locale

/** Exercise definitions, place substitutions and localized names, tips and labels. */
object ExerciseCatalog {

    /**
     * One exercise entry. A null `nameRes` or `tipRes` sends `name` and `tip` to the reference
     * repository instead. `homeOk` defaults to true, so an entry is home-capable unless it sets
     * `homeOk = false` or `gymOnly = true`; for HOME, `isAvailableAtPlace` reads exactly these two
     * flags.
     */
    data class Def(
        val slug: String,
        val nameRes: Int?,
        val targetMuscle: String,
        val tipRes: Int?,
        val gymOnly: Boolean = false,
        val homeOk: Boolean = true,
        val outdoorOk: Boolean = true,
    )

    /**
     * Keyed by slug, and each key equals its `Def.slug`, so `all[slug]` is the whole lookup. Keys
     * are case-sensitive lower-snake strings; a slug in another case misses here and falls through
     * to the repository. `mountain_climber` and `mountain_climbers` are separate entries, and
     * `placeVariant` maps the first onto the second for home and outdoor plans.
     */
    val all: Map<String, Def> = mapOf(
        "hip_thrust" to Def("hip_thrust", R.string.exercise_hip_thrust, "glutes", tipRes = R.string.tip_hip_thrust),
        "hyperextension" to Def("hyperextension", R.string.exercise_hyperextension, "glutes", tipRes = R.string.tip_hyperextension, gymOnly = true),
        "floor_hyperextension" to Def("floor_hyperextension", R.string.exercise_floor_hyperextension, "glutes", tipRes = R.string.tip_floor_hyperextension, gymOnly = false),
        "leg_press" to Def("leg_press", R.string.exercise_leg_press, "quads", tipRes = R.string.tip_leg_press, gymOnly = true),
        "leg_abduction" to Def("leg_abduction", R.string.exercise_leg_abduction, "glutes", tipRes = R.string.tip_leg_abduction, gymOnly = true),
        "lateral_raise" to Def("lateral_raise", R.string.exercise_lateral_raise, "shoulders", tipRes = R.string.tip_lateral_raise),
        "bicep_curl" to Def("bicep_curl", R.string.exercise_bicep_curl, "biceps", tipRes = R.string.tip_bicep_curl),
        "ab_crunch" to Def("ab_crunch", R.string.exercise_ab_crunch, "abs", tipRes = R.string.tip_ab_crunch),
        "squat" to Def("squat", R.string.exercise_squat, "quads", tipRes = R.string.tip_squat),
        "plank" to Def("plank", R.string.exercise_plank, "abs", tipRes = R.string.tip_plank),
        "push_up" to Def("push_up", R.string.exercise_push_up, "chest", tipRes = R.string.tip_push_up, homeOk = true),
        "lunge" to Def("lunge", R.string.exercise_lunge, "quads", tipRes = R.string.tip_lunge),
        "bench_press" to Def("bench_press", R.string.exercise_bench_press, "chest", tipRes = R.string.tip_bench_press, gymOnly = true),
        "dumbbell_press" to Def("dumbbell_press", R.string.exercise_dumbbell_press, "chest", tipRes = R.string.tip_dumbbell_press, gymOnly = false),
        "shoulder_press" to Def("shoulder_press", R.string.exercise_shoulder_press, "shoulders", tipRes = R.string.tip_shoulder_press, gymOnly = true),
        "step_up" to Def("step_up", R.string.exercise_step_up, "quads", tipRes = R.string.tip_step_up, homeOk = true, outdoorOk = true),
        "mountain_climbers" to Def("mountain_climbers", R.string.exercise_mountain_climbers, "abs", tipRes = R.string.tip_mountain_climbers),
        "dead_bug" to Def("dead_bug", R.string.exercise_dead_bug, "abs", tipRes = R.string.tip_dead_bug),
        "treadmill" to Def("treadmill", R.string.exercise_treadmill, "cardio", tipRes = R.string.tip_treadmill, gymOnly = true),
        "elliptical" to Def("elliptical", R.string.exercise_elliptical, "cardio", tipRes = R.string.tip_elliptical, gymOnly = true),
        "exercise_bike" to Def("exercise_bike", R.string.exercise_bike, "cardio", tipRes = R.string.tip_exercise_bike, gymOnly = true),
        "rowing_machine" to Def("rowing_machine", R.string.exercise_rowing, "cardio", tipRes = R.string.tip_rowing, gymOnly = true),
        "marching_in_place" to Def("marching_in_place", R.string.exercise_marching, "cardio", tipRes = R.string.tip_marching, homeOk = true),
        "jumping_jacks" to Def("jumping_jacks", R.string.exercise_jumping_jacks, "cardio", tipRes = R.string.tip_jumping_jacks, homeOk = true),
        "brisk_walk" to Def("brisk_walk", R.string.exercise_brisk_walk, "cardio", tipRes = R.string.tip_brisk_walk, homeOk = true, outdoorOk = true),
        "light_jog" to Def("light_jog", R.string.exercise_light_jog, "cardio", tipRes = R.string.tip_light_jog, homeOk = true, outdoorOk = true),
        "seated_press" to Def("seated_press", R.string.exercise_seated_press, "shoulders", tipRes = R.string.tip_seated_press, gymOnly = true),
        "chest_press_machine" to Def("chest_press_machine", R.string.exercise_chest_press_machine, "chest", tipRes = R.string.tip_chest_press_machine, gymOnly = true),
        "incline_dumbbell_press" to Def("incline_dumbbell_press", R.string.exercise_incline_dumbbell_press, "chest", tipRes = R.string.tip_incline_dumbbell_press, gymOnly = true),
        "lat_pulldown" to Def("lat_pulldown", R.string.exercise_lat_pulldown, "lats", tipRes = R.string.tip_lat_pulldown, gymOnly = true),
        "seated_row" to Def("seated_row", R.string.exercise_seated_row, "back", tipRes = R.string.tip_seated_row, gymOnly = true),
        "romanian_deadlift" to Def("romanian_deadlift", R.string.exercise_romanian_deadlift, "hamstrings", tipRes = R.string.tip_romanian_deadlift, gymOnly = false, homeOk = true),
        "deadlift" to Def("deadlift", R.string.exercise_deadlift, "back", tipRes = R.string.tip_deadlift, gymOnly = true),
        "bulgarian_split_squat" to Def("bulgarian_split_squat", R.string.exercise_bulgarian_split_squat, "quads", tipRes = R.string.tip_bulgarian_split_squat, gymOnly = false, homeOk = true),
        "reverse_lunge" to Def("reverse_lunge", R.string.exercise_reverse_lunge, "quads", tipRes = R.string.tip_reverse_lunge, gymOnly = false, homeOk = true, outdoorOk = true),
        "leg_curl" to Def("leg_curl", R.string.exercise_leg_curl, "hamstrings", tipRes = R.string.tip_leg_curl, gymOnly = true),
        "leg_extension" to Def("leg_extension", R.string.exercise_leg_extension, "quads", tipRes = R.string.tip_leg_extension, gymOnly = true),
        "side_plank" to Def("side_plank", R.string.exercise_side_plank, "abs", tipRes = R.string.tip_side_plank, gymOnly = false, homeOk = true),
        "burpee" to Def("burpee", R.string.exercise_burpee, "cardio", tipRes = R.string.tip_burpee, gymOnly = false, homeOk = true, outdoorOk = true),
        "jump_rope" to Def("jump_rope", R.string.exercise_jump_rope, "cardio", tipRes = R.string.tip_jump_rope, gymOnly = false, homeOk = true, outdoorOk = true),
        "glute_bridge" to Def("glute_bridge", R.string.exercise_glute_bridge, "glutes", tipRes = R.string.tip_glute_bridge, gymOnly = false, homeOk = true),
        "clamshell" to Def("clamshell", R.string.exercise_clamshell, "glutes", tipRes = R.string.tip_clamshell, gymOnly = false, homeOk = true),
        "donkey_kick" to Def("donkey_kick", R.string.exercise_donkey_kick, "glutes", tipRes = R.string.tip_donkey_kick, gymOnly = false, homeOk = true),
        "side_leg_raise" to Def("side_leg_raise", R.string.exercise_side_leg_raise, "glutes", tipRes = R.string.tip_side_leg_raise, gymOnly = true, homeOk = false),
        "barbell_curl" to Def("barbell_curl", R.string.exercise_barbell_curl, "biceps", tipRes = R.string.tip_barbell_curl, gymOnly = true),
        "triceps_pushdown" to Def("triceps_pushdown", R.string.exercise_triceps_pushdown, "triceps", tipRes = R.string.tip_triceps_pushdown, gymOnly = true),
        "french_press" to Def("french_press", R.string.exercise_french_press, "triceps", tipRes = R.string.tip_french_press, gymOnly = true),
        "barbell_glute_bridge" to Def("barbell_glute_bridge", null, "glutes", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "single_leg_glute_bridge" to Def("single_leg_glute_bridge", R.string.exercise_single_leg_glute_bridge, "glutes", tipRes = R.string.tip_single_leg_glute_bridge, gymOnly = false, homeOk = true, outdoorOk = true),
        "glute_kickback" to Def("glute_kickback", R.string.exercise_glute_kickback, "glutes", tipRes = R.string.tip_glute_kickback, gymOnly = true, homeOk = false, outdoorOk = false),
        "goblet_squat" to Def("goblet_squat", null, "quads", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "barbell_squat" to Def("barbell_squat", null, "quads", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "bodyweight_lunge" to Def("bodyweight_lunge", R.string.exercise_bodyweight_lunge, "quads", tipRes = R.string.tip_bodyweight_lunge, gymOnly = false, homeOk = true, outdoorOk = true),
        "dumbbell_stiff_deadlift" to Def("dumbbell_stiff_deadlift", null, "hamstrings", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "band_good_morning" to Def("band_good_morning", null, "hamstrings", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "lying_leg_curl" to Def("lying_leg_curl", null, "hamstrings", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "superman" to Def("superman", null, "back", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "standing_calf_raise" to Def("standing_calf_raise", null, "calves", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "seated_calf_raise" to Def("seated_calf_raise", null, "calves", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "band_calf_raise" to Def("band_calf_raise", null, "calves", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "barbell_bench_press" to Def("barbell_bench_press", null, "chest", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "dumbbell_bench_press" to Def("dumbbell_bench_press", null, "chest", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "cable_crossover" to Def("cable_crossover", null, "chest", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "pull_up" to Def("pull_up", null, "lats", null, gymOnly = false, homeOk = false, outdoorOk = true),
        "chin_up" to Def("chin_up", null, "lats", null, gymOnly = false, homeOk = false, outdoorOk = true),
        "seated_cable_row" to Def("seated_cable_row", null, "back", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "barbell_row" to Def("barbell_row", null, "back", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "one_arm_dumbbell_row" to Def("one_arm_dumbbell_row", null, "back", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "band_pull_apart" to Def("band_pull_apart", null, "shoulders", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "dumbbell_shoulder_press" to Def("dumbbell_shoulder_press", null, "shoulders", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "barbell_shoulder_press" to Def("barbell_shoulder_press", null, "shoulders", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "face_pull" to Def("face_pull", null, "shoulders", null, gymOnly = true, homeOk = false, outdoorOk = false),
        "hammer_curl" to Def("hammer_curl", null, "biceps", null, gymOnly = false, homeOk = true, outdoorOk = false),
        "bench_dip" to Def("bench_dip", null, "triceps", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "band_overhead_triceps" to Def("band_overhead_triceps", null, "triceps", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "oblique_crunch" to Def("oblique_crunch", null, "abs", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "hanging_leg_raise" to Def("hanging_leg_raise", null, "abs", null, gymOnly = false, homeOk = false, outdoorOk = true),
        "mountain_climber" to Def("mountain_climber", null, "quads", null, gymOnly = false, homeOk = true, outdoorOk = true),
        "jump_squat" to Def("jump_squat", null, "quads", null, gymOnly = false, homeOk = true, outdoorOk = true),
    )

    /**
     * Matching is case-insensitive, but unmatched slugs come back exactly as given. For example,
     * "Barbell_Hip_Thrust" becomes "glute_bridge", while "Squat" stays "Squat". Because `name`
     * looks up the canonical slug first, the `hip_thrust` entry's own name resource is never
     * reached through `name`.
     */
    fun canonicalSlug(slug: String): String =
        when (slug.lowercase()) {
            "hip_thrust", "barbell_hip_thrust" -> "glute_bridge"
            else -> slug
        }

    /**
     * Chooses which slug's reference images to show, which may differ from the exercise's own
     * slug. The default place is GYM, which is how `name` calls it.
     */
    fun imageReferenceSlug(context: Context, slug: String, place: TrainingPlace = TrainingPlace.GYM): String {
        val canonical = canonicalSlug(slug)
        // At home the glute-bridge family, including hip thrusts through canonicalization, shows
        // single-leg bridge imagery.
        if (place == TrainingPlace.HOME && (canonical == "glute_bridge" || slug == "single_leg_glute_bridge")) {
            return "single_leg_glute_bridge"
        }
        // Away from home, a glute bridge shows hip-thrust imagery, but only when the repository
        // holds local image assets for `hip_thrust`.
        if (canonical == "glute_bridge" && place != TrainingPlace.HOME) {
            val gymRef = LocalExerciseReferenceRepository(context.applicationContext).get("hip_thrust")
            // Otherwise control falls through and returns the original slug, not the canonical
            // one. For example, "barbell_hip_thrust" at GYM with no hip-thrust images returns
            // "barbell_hip_thrust".
            if (gymRef?.localImageAssets?.isNotEmpty() == true) return "hip_thrust"
        }
        return slug
    }

    /** Gym and mixed plans keep the exercise; home and outdoor plans get a substitute where one is defined. */
    fun placeVariant(slug: String, place: TrainingPlace): String {
        // Only HOME and OUTDOOR reach the substitution table below.
        if (place == TrainingPlace.GYM || place == TrainingPlace.MIXED) return slug
        // This is a single pass, and results are not mapped again. For example, "leg_press" at
        // HOME gives "goblet_squat", even though "goblet_squat" itself maps to "squat". Entries
        // that return `slug` keep the exercise at that place, and unknown slugs pass through
        // unchanged.
        return when (slug) {
            "hip_thrust" -> when (place) {
                // At home a hip thrust becomes the single-leg bridge; outdoors it becomes the
                // plain bridge.
                TrainingPlace.HOME -> "single_leg_glute_bridge"
                TrainingPlace.OUTDOOR -> "glute_bridge"
                else -> "glute_bridge"
            }
            "leg_press" -> when (place) {
                // At home a leg press becomes a goblet squat; outdoors it becomes a bodyweight
                // squat.
                TrainingPlace.HOME -> "goblet_squat"
                TrainingPlace.OUTDOOR -> "squat"
                else -> "squat"
            }
            "bench_press", "barbell_bench_press" -> "push_up"
            "shoulder_press" -> "lateral_raise"
            "lat_pulldown", "seated_cable_row", "barbell_row" -> "push_up"
            "leg_curl" -> "dead_bug"
            "lying_leg_curl" -> "glute_bridge"
            "deadlift" -> "glute_bridge"
            "bulgarian_split_squat" -> "bodyweight_lunge"
            "reverse_lunge" -> "bodyweight_lunge"
            "step_up" -> "bodyweight_lunge"
            "incline_dumbbell_press", "dumbbell_bench_press" -> "push_up"
            "hyperextension" ->
                when (place) {
                    // At home the machine hyperextension becomes its floor version; outdoors it
                    // becomes "superman".
                    TrainingPlace.HOME -> "floor_hyperextension"
                    TrainingPlace.OUTDOOR -> "superman"
                    else -> "floor_hyperextension"
                }
            "burpee" -> "mountain_climbers"
            "mountain_climber" -> "mountain_climbers"
            "leg_abduction", "side_leg_raise" -> "clamshell"
            "french_press", "triceps_pushdown" -> "push_up"
            "one_arm_dumbbell_row" -> "push_up"
            "lateral_raise" ->
                when (place) {
                    // A lateral raise stays at home but becomes a push-up outdoors.
                    TrainingPlace.OUTDOOR -> "push_up"
                    else -> slug
                }
            "pull_up", "chin_up" ->
                when (place) {
                    // Pull-ups and chin-ups are kept outdoors; at home they turn into push-ups.
                    TrainingPlace.OUTDOOR -> slug
                    else -> "push_up"
                }
            "barbell_curl", "hammer_curl", "bicep_curl" ->
                when (place) {
                    // Outdoors every curl becomes a chin-up; at home every curl variant collapses
                    // to "bicep_curl".
                    TrainingPlace.OUTDOOR -> "chin_up"
                    else -> "bicep_curl"
                }
            "barbell_glute_bridge" -> "single_leg_glute_bridge"
            "glute_bridge" ->
                when (place) {
                    // The plain bridge becomes single-leg at home and is kept outdoors.
                    TrainingPlace.HOME -> "single_leg_glute_bridge"
                    TrainingPlace.OUTDOOR -> slug
                    else -> slug
                }
            "glute_kickback" -> "donkey_kick"
            "barbell_squat" -> "squat"
            "lunge" -> "bodyweight_lunge"
            "leg_extension" -> "squat"
            "dumbbell_stiff_deadlift" -> "glute_bridge"
            "romanian_deadlift" -> "glute_bridge"
            "band_good_morning" -> "glute_bridge"
            "standing_calf_raise", "seated_calf_raise" -> "band_calf_raise"
            "cable_crossover" -> "push_up"
            "face_pull", "band_pull_apart", "barbell_shoulder_press", "dumbbell_shoulder_press" ->
                if (place == TrainingPlace.OUTDOOR) "push_up" else "band_pull_apart"
            "band_overhead_triceps" -> slug
            "bench_dip" -> slug
            "hanging_leg_raise" -> "ab_crunch"
            "jump_rope" -> "jumping_jacks"
            "goblet_squat" -> "squat"
            "seated_row" -> "push_up"
            else -> slug
        }
    }

    /**
     * Tries four sources in order and returns the first hit. First the canonical slug's name
     * resource, then the repository entry for the canonical slug, then the repository entry for
     * the image slug, then the raw slug's name resource, and finally the slug text itself. For
     * example, "hip_thrust" resolves through "glute_bridge"'s resource, and "barbell_squat" has no
     * resource, so it needs a repository entry.
     */
    fun name(context: Context, language: AppLanguage, slug: String): String {
        val canonical = canonicalSlug(slug)
        all[canonical]?.nameRes?.let { return context.stringForLanguage(language, it) }
        LocalExerciseReferenceRepository(context.applicationContext).get(canonical)?.let { return it.localizedName(language) }
        // Uses GYM as the default place, so a glute bridge can borrow the `hip_thrust` reference
        // entry's name when hip-thrust images exist.
        LocalExerciseReferenceRepository(context.applicationContext).get(imageReferenceSlug(context, slug))?.let { return it.localizedName(language) }
        all[slug]?.nameRes?.let { return context.stringForLanguage(language, it) }
        return slug
    }

    /**
     * Uses the slug exactly as given, without canonicalizing it; `localizeExercise` canonicalizes
     * before calling.
     */
    fun tip(context: Context, language: AppLanguage, slug: String): String {
        all[slug]?.tipRes?.let { id ->
            val s = context.stringForLanguage(language, id)
            // A blank resource string counts as missing and falls through to the repository.
            if (s.isNotBlank()) return s
        }
        return LocalExerciseReferenceRepository(context.applicationContext).get(slug)?.let {
            // SYSTEM takes the English search query rather than checking the device locale as
            // `formatReps` does. With no repository entry, the result is an empty string.
            when (language) {
                AppLanguage.RU -> it.searchQueryRu
                AppLanguage.EN -> it.searchQueryEn
                AppLanguage.SYSTEM -> it.searchQueryEn
            }
        }.orEmpty()
    }

    /**
     * Slugs missing from `all` count as available everywhere.
     */
    fun isAvailableAtPlace(slug: String, place: TrainingPlace): Boolean {
        val def = all[slug] ?: return true
        return when (place) {
            TrainingPlace.GYM, TrainingPlace.MIXED -> true
            // `&&` binds before `||`, so this reads as (home-capable and not gym-only) or
            // substituted. For example, "pull_up" has `homeOk = false` but maps to "push_up", so
            // it is available. Slugs that map to themselves, such as "bench_dip", depend only on
            // the flags.
            TrainingPlace.HOME -> def.homeOk && !def.gymOnly || placeVariant(slug, place) != slug
            TrainingPlace.OUTDOOR -> {
                // Outdoor availability checks the substitute, not the original exercise.
                val mapped = placeVariant(slug, place)
                OutdoorEquipmentConstraints.isCompatible(mapped)
            }
        }
    }

    /**
     * Two plan entries that share this key count as the same exercise. For example, at GYM both
     * "hip_thrust" and "glute_bridge" canonicalize to "glute_bridge" and collide. At HOME,
     * "hip_thrust" becomes "single_leg_glute_bridge" and stays distinct from a plain bridge.
     */
    fun planDedupeKey(context: Context, language: AppLanguage, baseSlug: String, place: TrainingPlace): String {
        val slug = canonicalSlug(placeVariant(baseSlug, place))
        // The localized name is trimmed and lowercased, so entries that differ only in case or
        // surrounding spaces share a key.
        val n = name(context, language, slug).trim().lowercase()
        return "$slug|$n"
    }

    /**
     * Uses a case-insensitive substring test for English and Russian unit stems. For example, "30
     * sec" and "1 МИН" are time-based, while "8-12" is not.
     */
    fun isTimeBasedReps(reps: String): Boolean =
        reps.contains("min", ignoreCase = true) ||
            reps.contains("мин", ignoreCase = true) ||
            reps.contains("sec", ignoreCase = true) ||
            reps.contains("сек", ignoreCase = true)

    /**
     * Time-based reps drop the set count. For example, 3 sets of "10" gives "Name: 3 × 10", while
     * "1 min" in Russian gives "Name: 1 мин". The check reads the unformatted reps, but both unit
     * spellings match, so the result is the same either way.
     */
    fun formatExerciseLine(context: Context, language: AppLanguage, name: String, sets: Int, reps: String): String {
        val formattedReps = formatReps(context, language, reps)
        return if (isTimeBasedReps(reps)) {
            "$name: $formattedReps"
        } else {
            "$name: $sets × $formattedReps"
        }
    }

    /**
     * Rewrites only English units that follow a space, so "30 sec" becomes "30 сек" but "30sec" is
     * left alone. Any other language returns the reps unchanged.
     */
    fun formatReps(context: Context, language: AppLanguage, reps: String): String {
        // SYSTEM is treated as Russian only when the JVM default locale's language starts with
        // "ru".
        val ru = language == AppLanguage.RU ||
            (language == AppLanguage.SYSTEM && Locale.getDefault().language.startsWith("ru"))
        if (!ru) return reps
        return reps
            .replace(" min", " мин")
            .replace(" sec", " сек")
    }

    /** Higher score means more local imagery is available for the exercise. */
    fun imageQualityScore(context: Context, slug: String): Int {
        // A slug with no reference entry scores 0.
        val ref = LocalExerciseReferenceRepository(context.applicationContext).get(slug) ?: return 0
        return when {
            // Two or more local images score 3, one image scores 2, a preview image alone scores
            // 1, and nothing scores 0.
            ref.localImageAssets.size >= 2 -> 3
            ref.localImageAssets.isNotEmpty() -> 2
            ref.previewImageAsset != null -> 1
            else -> 0
        }
    }

    /**
     * The catalog muscle wins; otherwise the first primary muscle from the repository is used, and
     * null when neither exists.
     */
    fun targetMuscleFor(context: Context, slug: String): String? =
        all[slug]?.targetMuscle
            ?: LocalExerciseReferenceRepository(context.applicationContext).get(slug)?.primaryMuscles?.firstOrNull()

    /**
     * Keys match case-insensitively, and unknown keys come back as given. "cardio" uses the goal
     * label string rather than a muscle string.
     */
    fun muscleName(context: Context, language: AppLanguage, muscle: String): String =
        when (muscle.lowercase()) {
            "glutes" -> context.stringForLanguage(language, R.string.muscle_glutes)
            "quads" -> context.stringForLanguage(language, R.string.muscle_quads)
            "hamstrings" -> context.stringForLanguage(language, R.string.muscle_hamstrings)
            "chest" -> context.stringForLanguage(language, R.string.muscle_chest)
            "shoulders" -> context.stringForLanguage(language, R.string.muscle_shoulders)
            "biceps" -> context.stringForLanguage(language, R.string.muscle_biceps)
            "triceps" -> context.stringForLanguage(language, R.string.muscle_triceps)
            "abs" -> context.stringForLanguage(language, R.string.muscle_abs)
            "back" -> context.stringForLanguage(language, R.string.muscle_back)
            "lats" -> context.stringForLanguage(language, R.string.muscle_lats)
            "upper_back" -> context.stringForLanguage(language, R.string.muscle_upper_back)
            "cardio" -> context.stringForLanguage(language, R.string.goal_cardio)
            "core" -> context.stringForLanguage(language, R.string.muscle_core)
            "calves" -> context.stringForLanguage(language, R.string.muscle_calves)
            "thighs" -> context.stringForLanguage(language, R.string.muscle_thighs)
            "waist" -> context.stringForLanguage(language, R.string.muscle_waist)
            "neck" -> context.stringForLanguage(language, R.string.muscle_neck)
            else -> muscle
        }

    fun priorityMuscleLabel(
        context: Context,
        language: AppLanguage,
        workout: ScheduledWorkout,
        fallbackGoalMuscles: List<String> = emptyList(),
    ): String {
        // Falls back to the goal muscles only when the workout lists none. Duplicates are removed
        // and the list is capped at four. For example, [glutes, quads, glutes] gives "Glutes +
        // Quads".
        val raw = workout.priorityMuscles.ifEmpty { fallbackGoalMuscles }.distinct().take(4)
        return if (raw.isNotEmpty()) {
            raw.joinToString(" + ") { muscle -> muscleName(context, language, muscle) }
        } else {
            // With no muscles at all, reuses the part of the existing title before " ·", which is
            // the focus part of the "focus · place" titles built by `localizeWorkout`. A title
            // without " ·" is used whole, and a blank result becomes "—".
            workout.title.substringBefore(" ·").trim().ifBlank { "—" }
        }
    }

    fun localizePlan(
        context: Context,
        language: AppLanguage,
        plan: WorkoutPlan,
        goalMuscleKeys: List<String> = emptyList(),
    ): WorkoutPlan {
        // Workouts are localized first because the plan title is taken from them.
        val workouts = plan.workouts.map { localizeWorkout(context, language, it, goalMuscleKeys) }
        // The plan title is the first workout's muscle focus, dropping its place suffix. A plan
        // with no workouts keeps its current title, which is still wrapped in the format string.
        val planTitle = workouts.firstOrNull()?.title?.substringBefore(" ·") ?: plan.title
        return plan.copy(
            title = context.stringForLanguage(language, R.string.plan_title_format, planTitle),
            workouts = workouts,
        )
    }

    fun localizeWorkout(
        context: Context,
        language: AppLanguage,
        workout: ScheduledWorkout,
        goalMuscleKeys: List<String> = emptyList(),
    ): ScheduledWorkout {
        // Each exercise is localized independently; list order and length are kept.
        val exercises = workout.exercises.map { localizeExercise(context, language, it) }
        val muscleFocus = priorityMuscleLabel(context, language, workout, goalMuscleKeys)
        // Exhaustive over the four places, so adding a `TrainingPlace` value requires a label
        // here.
        val placeLabel = when (workout.place) {
            TrainingPlace.GYM -> context.stringForLanguage(language, R.string.place_gym)
            TrainingPlace.MIXED -> context.stringForLanguage(language, R.string.place_mixed)
            TrainingPlace.HOME -> context.stringForLanguage(language, R.string.place_home)
            TrainingPlace.OUTDOOR -> context.stringForLanguage(language, R.string.place_outdoor)
        }
        // This " · " separator is what `localizePlan` and `priorityMuscleLabel` later split on.
        val title = "$muscleFocus · $placeLabel"
        // Keeps only the digits and formats them as a numbered workout. For example, "Day 2"
        // becomes the localized form of 2. Labels with no digits, or with too many digits for an
        // Int, are kept as they were.
        val dayLabel = workout.dayLabel.filter(Char::isDigit).toIntOrNull()?.let { n ->
            context.stringForLanguage(language, R.string.plan_workout_n, n)
        } ?: workout.dayLabel
        return workout.copy(title = title, dayLabel = dayLabel, exercises = exercises)
    }

    fun localizeExercise(context: Context, language: AppLanguage, ex: PlannedExercise): PlannedExercise {
        // The canonical slug is written back into the exercise, so a localized "hip_thrust" is
        // stored as "glute_bridge".
        val slug = canonicalSlug(ex.slug)
        // An empty catalog or repository tip keeps the exercise's existing technique tip.
        val tip = tip(context, language, slug).ifBlank { ex.techniqueTip }
        return ex.copy(
            slug = slug,
            name = name(context, language, slug),
            plannedReps = formatReps(context, language, ex.plannedReps),
            techniqueTip = tip,
        )
    }

    fun localizeTips(
        context: Context,
        language: AppLanguage,
        tips: List<AiTip>,
        plan: WorkoutPlan,
        goals: List<MuscleGoal>,
    ): List<AiTip> {
        // With no goals, the incoming tips are returned untouched.
        if (goals.isEmpty()) return tips
        // Otherwise the incoming tips are discarded and regenerated for the goals, using the
        // plan's explanation.
        return LocalPlanGenerator.tipsForGoals(context, language, goals, plan.explanation)
    }
}
