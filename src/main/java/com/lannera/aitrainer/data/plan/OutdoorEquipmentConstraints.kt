/*
 * Decides whether an exercise slug can be done outdoors. Fixed slug lists and name tokens are
 * checked first, and the catalog's flags are used only as a last resort.
 */
package com.lannera.aitrainer.data.plan

object OutdoorEquipmentConstraints {

    val availableEquipment: Set<String> = setOf(
        "bodyweight", "pull-up bar", "outdoor bar", "parallel bars", "bench", "outdoor machine",
    )

    private val explicitlyAllowed = setOf(
        "push_up", "pull_up", "chin_up", "bench_dip", "hanging_leg_raise",
        "bodyweight_lunge", "reverse_lunge", "step_up", "jump_squat", "squat",
        "jumping_jacks", "brisk_walk", "light_jog", "donkey_kick",
    )

    private val floorDependentByDefault = setOf(
        "glute_bridge", "single_leg_glute_bridge", "plank", "side_plank",
        "dead_bug", "superman", "mountain_climber", "mountain_climbers",
        "ab_crunch", "oblique_crunch", "clamshell", "burpee", "floor_hyperextension",
    )

    private val gymOnlyTokens = listOf(
        "barbell", "dumbbell", "cable", "machine", "smith", "leg_press",
        "pulldown", "seated_row", "leg_extension", "leg_curl", "treadmill",
        "elliptical", "exercise_bike", "rowing_machine", "band_",
    )

    /**
     * The checks run in this order, so a floor-bound slug is rejected even when its catalog entry
     * says outdoorOk, and an allowed slug passes without the catalog. Tokens match as substrings,
     * so "dumbbell_lunge" fails on "dumbbell". A slug with no definition returns false.
     */
    fun isCompatible(slug: String, definition: ExerciseCatalog.Def? = ExerciseCatalog.all[slug]): Boolean {
        val s = slug.lowercase()
        if (s in floorDependentByDefault) return false
        if (s in explicitlyAllowed) return true
        if (gymOnlyTokens.any { it in s }) return false
        return definition != null && definition.outdoorOk && !definition.gymOnly
    }
}
