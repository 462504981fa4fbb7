/*
 * Decides how a planned exercise is measured (minutes, seconds, weight with reps, or reps alone)
 * from its slug and free-text reps label, then renders plan text in Russian or English for that
 * measure. kind is the central classifier, and every formatter calls it before parsing the label
 * with parseMinutes, parseSeconds or parseRepTarget. These parsers fall back to fixed defaults
 * when the label has no digits. Weights are rounded to one decimal and shown with a comma in
 * Russian and a period in English, and the object holds only constant slug sets and regexes.
 */
package com.lannera.aitrainer.data.plan

import android.content.Context
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.PlannedExercise
import java.util.Locale
import kotlin.math.roundToInt

object ExerciseMetric {
    private val cardioSlugs = setOf(
        "treadmill",
        "elliptical",
        "exercise_bike",
        "rowing_machine",
        "marching_in_place",
        "jumping_jacks",
        "brisk_walk",
        "light_jog",
        "burpee",
        "jump_rope",
    )

    private val staticTimeSlugs = setOf(
        "plank",
        "side_plank",
        "wall_sit",
        "hollow_hold",
        "dead_bug",
    )

    /**
     * Order matters here. Static holds are always seconds, whatever their label. Next, a label
     * that ExerciseCatalog counts as time-based picks minutes or seconds by its unit word, and one
     * with no unit word falls through. Only then do cardio slugs default to minutes, and the rest
     * go through usesWeight.
     */
    fun kind(slug: String, plannedReps: String): ExerciseMetricKind {
        if (slug in staticTimeSlugs) return ExerciseMetricKind.TIME_SECONDS

        val reps = plannedReps.lowercase()
        if (ExerciseCatalog.isTimeBasedReps(reps)) {
            if (reps.contains("мин") || reps.contains("min")) return ExerciseMetricKind.TIME_MINUTES
        }
        if (ExerciseCatalog.isTimeBasedReps(reps)) {
            if (reps.contains("сек") || reps.contains("sec")) return ExerciseMetricKind.TIME_SECONDS
        }
        if (slug in cardioSlugs) return ExerciseMetricKind.TIME_MINUTES
        if (usesWeight(slug)) return ExerciseMetricKind.WEIGHT_REPS
        return ExerciseMetricKind.REPS_ONLY
    }

    fun kind(exercise: PlannedExercise): ExerciseMetricKind =
        kind(exercise.slug, exercise.plannedReps)

    fun isTimeBasedReps(reps: String): Boolean = ExerciseCatalog.isTimeBasedReps(reps)

    /**
     * Any slug outside the cardio, static-hold and listed bodyweight sets counts as weighted, so
     * an unknown slug gets WEIGHT_REPS.
     */
    fun usesWeight(slug: String): Boolean =
        slug !in cardioSlugs && slug !in staticTimeSlugs && slug !in setOf(
            "mountain_climbers",
            "clamshell",
            "donkey_kick",
            "push_up",
            "ab_crunch",
        )

    /**
     * Takes the first integer in the label, so "20-30 min" gives 20, and a label with no digits
     * gives 15.
     */
    fun parseMinutes(repsLabel: String): Int {
        val numbers = MINUTE_REGEX.findAll(repsLabel).map { it.value.toInt() }.toList()
        if (numbers.isEmpty()) return 15
        return if (numbers.size >= 2 && repsLabel.contains("-")) numbers.first() else numbers.first()
    }

    /**
     * Takes the first integer or 45 when there is none, so "30-45 sec" gives 30.
     */
    fun parseSeconds(repsLabel: String): Int =
        SECOND_REGEX.findAll(repsLabel).map { it.value.toInt() }.toList().firstOrNull() ?: 45

    /**
     * Reads the digits before the first hyphen or en dash, so "8-12" gives 8 and "12–15" gives 12.
     * If that part has no digits, it uses the first two digits of the whole label, and falls back
     * to 10.
     */
    fun parseRepTarget(repsLabel: String): Int {
        val lead = repsLabel.substringBefore("-").substringBefore("–")
        lead.filter { it.isDigit() }.toIntOrNull()?.let { return it }
        val digits = repsLabel.filter { it.isDigit() }
        return digits.take(2).toIntOrNull() ?: 10
    }

    fun formatWeightRu(kg: Float?): String {
        val value = (kg ?: 0f)
        // Rounds to one decimal, so 62.46 prints as "62,5 кг" and 60.04 as "60 кг", while null
        // prints as "0 кг".
        val rounded = (value * 10).roundToInt() / 10f
        val text = if (rounded % 1f == 0f) {
            rounded.toInt().toString()
        } else {
            String.format("%.1f", rounded).replace('.', ',')
        }
        return "$text кг"
    }

    fun formatWeightEn(kg: Float?): String {
        val value = (kg ?: 0f)
        val rounded = (value * 10).roundToInt() / 10f
        val text = if (rounded % 1f == 0f) {
            rounded.toInt().toString()
        } else {
            // Locale.US keeps a period as the decimal mark whatever the device locale.
            String.format(Locale.US, "%.1f", rounded)
        }
        return "$text kg"
    }

    /**
     * Only English unit suffixes that follow a space are swapped for Russian ones, and English
     * labels pass through unchanged.
     */
    private fun formatRepsLabel(language: AppLanguage, reps: String): String =
        if (language == AppLanguage.RU) {
            reps.replace(" min", " мин").replace(" sec", " сек")
        } else {
            reps
        }

    fun formatPlanLabel(language: AppLanguage, exercise: PlannedExercise): String {
        val reps = formatRepsLabel(language, exercise.plannedReps)
        return when (kind(exercise)) {
            ExerciseMetricKind.TIME_MINUTES,
            ExerciseMetricKind.TIME_SECONDS -> when {
                // A timed exercise with one set shows just its duration. The weighted form below
                // leaves out the set count.
                exercise.plannedSets <= 1 -> reps
                else -> "${exercise.plannedSets} × $reps"
            }
            ExerciseMetricKind.WEIGHT_REPS -> {
                val weight = if (language == AppLanguage.RU) {
                    formatWeightRu(exercise.plannedWeightKg)
                } else {
                    formatWeightEn(exercise.plannedWeightKg)
                }
                "$weight × $reps"
            }
            ExerciseMetricKind.REPS_ONLY -> "${exercise.plannedSets} × $reps"
        }
    }

    /**
     * Gives one set's target. Timed kinds show a single duration, and weighted shows weight ×
     * target only when the weight is positive. For example, English, 20 kg and "8-12" give "20 kg
     * × 8".
     */
    fun formatSetPlanCompact(
        language: AppLanguage,
        slug: String,
        plannedReps: String,
        plannedWeightKg: Float?,
    ): String {
        val ru = language == AppLanguage.RU
        return when (kind(slug, plannedReps)) {
            ExerciseMetricKind.TIME_MINUTES -> {
                val minutes = parseMinutes(plannedReps)
                if (ru) "$minutes мин" else "$minutes min"
            }

            ExerciseMetricKind.TIME_SECONDS -> {
                val text = formatRepsLabel(language, plannedReps)
                // A label that already carries a unit is kept as is, and otherwise the seconds are
                // parsed and a unit is added.
                if (text.contains("сек") || text.contains("sec")) text
                else {
                    val sec = parseSeconds(plannedReps)
                    if (ru) "$sec сек" else "$sec sec"
                }
            }

            ExerciseMetricKind.WEIGHT_REPS -> {
                val weight = plannedWeightKg ?: 0f
                val reps = parseRepTarget(plannedReps)
                if (weight > 0f) {
                    val w = if (ru) formatWeightRu(weight) else formatWeightEn(weight)
                    "$w × $reps"
                } else {
                    "$reps"
                }
            }

            ExerciseMetricKind.REPS_ONLY -> {
                val reps = parseRepTarget(plannedReps)
                "$reps"
            }
        }
    }

    fun formatHomeExerciseLine(
        context: Context,
        language: AppLanguage,
        exercise: PlannedExercise,
    ): String = "${exercise.name}: ${formatHomeExerciseSummary(context, language, exercise)}"

    fun formatHomeExerciseSummary(
        context: Context,
        language: AppLanguage,
        exercise: PlannedExercise,
    ): String {
        val reps = formatRepsWithUnit(language, exercise.slug, exercise.plannedReps, context)
        // Unlike formatPlanLabel, this always prefixes the set count, even for a single timed set,
        // and a missing or zero weight drops the weight part.
        return when (kind(exercise)) {
            ExerciseMetricKind.TIME_MINUTES,
            ExerciseMetricKind.TIME_SECONDS -> "${exercise.plannedSets} × $reps"

            ExerciseMetricKind.WEIGHT_REPS -> {
                val weight = exercise.plannedWeightKg ?: 0f
                if (weight > 0f) {
                    val w = if (language == AppLanguage.RU) formatWeightRu(weight) else formatWeightEn(weight)
                    "$w — ${exercise.plannedSets} × $reps"
                } else {
                    "${exercise.plannedSets} × $reps"
                }
            }

            ExerciseMetricKind.REPS_ONLY -> "${exercise.plannedSets} × $reps"
        }
    }

    fun formatRepsWithUnit(
        language: AppLanguage,
        slug: String,
        reps: String,
        context: Context? = null,
    ): String {
        // With a Context, the text comes from ExerciseCatalog.formatReps, and without one from
        // formatRepsLabel. A unit is then appended only if missing, so Russian "plank" with "30"
        // and no Context gives "30 сек".
        val text = context?.let { ExerciseCatalog.formatReps(it, language, reps) }
            ?: formatRepsLabel(language, reps)
        return when (kind(slug, reps)) {
            ExerciseMetricKind.TIME_MINUTES -> {
                if (text.contains("мин") || text.contains("min")) text
                else if (language == AppLanguage.RU) "$text мин" else "$text min"
            }

            ExerciseMetricKind.TIME_SECONDS -> {
                if (text.contains("сек") || text.contains("sec")) text
                else if (language == AppLanguage.RU) "$text сек" else "$text sec"
            }

            else -> text
        }
    }

    private val MINUTE_REGEX = Regex("""\d+""")
    private val SECOND_REGEX = Regex("""\d+""")
}
