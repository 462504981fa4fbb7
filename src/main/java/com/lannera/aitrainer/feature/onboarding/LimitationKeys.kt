/*
 * Holds the string keys for onboarding limitations: two "none" sentinels, plus the
 * health-condition and injury-zone keys that a selection may contain.
 */
package com.lannera.aitrainer.feature.onboarding

object LimitationKeys {
    const val HEALTH_NONE = "health_none"
    const val INJURY_NONE = "injury_none"

    val healthConditions = listOf("pressure", "heart", "joints")
    val injuryZones = listOf(
        "head", "neck", "shoulders_injury", "back_injury", "chest_injury",
        "arms", "elbows", "wrists", "lower_back", "pelvis", "glutes_injury",
        "thighs", "knees", "shins", "calves_injury", "feet",
    )

    /**
     * The sentinels are in neither list, so an empty list or one holding only sentinels yields
     * false.
     */
    fun hasActiveLimitations(selected: List<String>): Boolean =
        selected.any { it in healthConditions || it in injuryZones }
}
