/*
 * Builds the workout screen header from the matched workout or the session. The first line is a
 * localized format of that workout's day label, place label and duration. The muscle focus comes
 * from the catalog's priority label for that workout. Each value falls back to the session title
 * when no workout matches. The session is passed through unchanged as the first element of the
 * triple.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutPlan
import com.lannera.aitrainer.domain.model.WorkoutSession

internal fun WorkoutViewModel.buildWorkoutHeader(
    session: WorkoutSession?,
    plan: WorkoutPlan?,
    language: AppLanguage
): Triple<WorkoutSession?, String, String> {
    // Prefer the workout linked to the session, otherwise the first one still scheduled.
    val scheduled = session?.planId
        ?.let { id -> plan?.workouts?.firstOrNull { it.id == id } }
        ?: plan?.workouts?.firstOrNull { it.status == "scheduled" }
    // Empty string when no workout matched or the matched workout has no place.
    val placeLabel = scheduled?.place?.let {
        stringForLanguage(
            context,
            language,
            when (it) {
                TrainingPlace.GYM -> R.string.place_gym
                TrainingPlace.HOME -> R.string.place_home
                TrainingPlace.OUTDOOR -> R.string.place_outdoor
                TrainingPlace.MIXED -> R.string.place_mixed
            }
        )
    }.orEmpty()
    val header = scheduled?.let {
        stringForLanguage(
            context,
            language,
            R.string.workout_header_format,
            it.dayLabel,
            placeLabel,
            it.durationMin
        )
    } ?: session?.title.orEmpty()
    // If the catalog label is blank, the text before " ·" in the title is used, so "Legs · Day 2"
    // gives "Legs". A title without that separator is used whole, trimmed.
    val muscleFocus = scheduled?.let { ExerciseCatalog.priorityMuscleLabel(context, language, it) }.orEmpty()
        .ifBlank { session?.title?.substringBefore(" ·")?.trim().orEmpty() }
    return Triple(session, header, muscleFocus)
}
