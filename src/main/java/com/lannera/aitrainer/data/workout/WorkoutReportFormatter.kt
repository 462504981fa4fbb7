/*
 * Turns a workout session into plan-versus-fact text in Russian or English. Each active exercise
 * becomes an ExerciseResult that holds plan, completed-set, result, pain and feedback lines plus a
 * progress trend. buildShareText then joins a list of those results under a header into one
 * shareable block. Wording is fixed when the results are built, since buildShareText copies the
 * stored strings and its own isRussian affects only its header lines. The object keeps no state,
 * and ExerciseMetric supplies the metric kind and part of the plan formatting.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ExerciseResult
import com.lannera.aitrainer.domain.model.ExtraMuscleInvolvement
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.LoadFeltLocation
import com.lannera.aitrainer.domain.model.ProgressTrend
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import kotlin.math.roundToInt

object WorkoutReportFormatter {

    fun buildExerciseResults(
        session: WorkoutSession,
        isRussian: Boolean,
    ): List<ExerciseResult> =
        session.exercises.map { ae -> buildExerciseResult(ae, isRussian) }

    /**
     * Only sets marked completed count toward the fact line, the set count and the trend. Pain is
     * taken from any set, completed or not.
     */
    fun buildExerciseResult(ae: ActiveExercise, isRussian: Boolean): ExerciseResult {
        val completedSets = ae.sets.filter { it.completed }
        val doneCount = completedSets.size
        val anyPain = ae.sets.any { it.pain }
        // An exercise with zero completed sets counts as skipped, which forces every "not
        // completed" line and a WORSE trend.
        val skipped = doneCount == 0
        val kind = ExerciseMetric.kind(ae.exercise)
        // AppLanguage is needed only for the ExerciseMetric plan label; every other string
        // branches on isRussian directly.
        val digitLanguage = if (isRussian) AppLanguage.RU else AppLanguage.EN

        val planSummary = when (kind) {
            ExerciseMetricKind.TIME_MINUTES,
            ExerciseMetricKind.TIME_SECONDS,
            -> {
                val timeLabel = ExerciseMetric.formatPlanLabel(digitLanguage, ae.exercise)
                buildString {
                    if (isRussian) append("План: ") else append("Plan: ")
                    append(timeLabel)
                }
            }
            ExerciseMetricKind.WEIGHT_REPS,
            ExerciseMetricKind.REPS_ONLY,
            -> {
                // plannedReps is a text label and may carry " min" or " sec" units, which are
                // translated for Russian.
                val repsLabel = formatRepsLabel(isRussian, ae.exercise.plannedReps)
                val plannedWeight = ae.exercise.plannedWeightKg
                // A missing or non-positive planned weight gives sets × reps, e.g. 3 sets of "10"
                // gives "Plan: 3 × 10". With a weight the order becomes weight × reps × sets.
                if (plannedWeight == null || plannedWeight <= 0f) {
                    if (isRussian) {
                        "План: ${ae.exercise.plannedSets} × $repsLabel"
                    } else {
                        "Plan: ${ae.exercise.plannedSets} × $repsLabel"
                    }
                } else {
                    val weightPart = if (isRussian) {
                        ExerciseMetric.formatWeightRu(plannedWeight)
                    } else {
                        ExerciseMetric.formatWeightEn(plannedWeight)
                    }
                    if (isRussian) {
                        "План: $weightPart × $repsLabel × ${ae.exercise.plannedSets}"
                    } else {
                        "Plan: $weightPart × $repsLabel × ${ae.exercise.plannedSets}"
                    }
                }
            }
        }

        val factSummary = if (skipped) {
            if (isRussian) "Факт: не выполнено" else "Fact: not completed"
        } else {
            // Each completed set is rendered by formatSetValue and joined with commas, e.g. "40 kg
            // × 10, 40 kg × 8" in English.
            val facts = completedSets.joinToString(", ") { set ->
                formatSetValue(set, ae.exercise.slug, ae.exercise.plannedReps, kind, isRussian)
            }
            if (isRussian) "Факт: $facts" else "Fact: $facts"
        }

        val setsSummary = if (isRussian) {
            when {
                skipped -> "Итог: не выполнено"
                // Timed exercises report only that they were done, not a set count.
                kind == ExerciseMetricKind.TIME_MINUTES ||
                    kind == ExerciseMetricKind.TIME_SECONDS -> "Итог: выполнено"
                else -> "Итог: $doneCount ${setsWord(doneCount)} выполнено"
            }
        } else {
            when {
                skipped -> "Result: not completed"
                kind == ExerciseMetricKind.TIME_MINUTES ||
                    kind == ExerciseMetricKind.TIME_SECONDS -> "Result: completed"
                else -> "Result: $doneCount set(s) completed"
            }
        }

        val painSummary = if (isRussian) {
            "Боль: ${if (anyPain) "да" else "нет"}"
        } else {
            "Pain: ${if (anyPain) "yes" else "no"}"
        }

        val progress = when {
            skipped -> ProgressTrend.WORSE
            doneCount >= ae.exercise.plannedSets -> ProgressTrend.BETTER
            // plannedSets / 2 is integer division. With 5 planned sets, 5 done gives BETTER, 2 to
            // 4 give SAME and 1 gives WORSE. With 1 planned set the threshold is 0, but zero done
            // was already caught as skipped.
            doneCount >= ae.exercise.plannedSets / 2 -> ProgressTrend.SAME
            else -> ProgressTrend.WORSE
        }

        return ExerciseResult(
            name = ae.exercise.name,
            trend = progress,
            planSummary = planSummary,
            factSummary = factSummary,
            setsSummary = setsSummary,
            painSummary = painSummary,
            feedbackSummary = feedbackSummary(ae, isRussian),
            hadPain = anyPain,
            skipped = skipped,
        )
    }

    /**
     * Output order is date, place, duration, optional muscles, optional title, a blank line and
     * the "Plan vs fact" header, then one block per result. The final trim strips the trailing
     * blank line.
     */
    fun buildShareText(
        title: String,
        dateText: String,
        placeText: String,
        durationMin: Int,
        muscleText: String,
        results: List<ExerciseResult>,
        isRussian: Boolean,
    ): String = buildString {
        appendLine(dateText)
        appendLine(placeText)
        appendLine(
            if (isRussian) {
                "$durationMin мин"
            } else {
                "$durationMin min"
            },
        )
        if (muscleText.isNotBlank()) {
            appendLine(
                if (isRussian) {
                    "Мышцы: $muscleText"
                } else {
                    "Muscles: $muscleText"
                },
            )
        }
        // The title comes after the metadata lines, not first, and is omitted when blank.
        if (title.isNotBlank()) appendLine(title)
        appendLine()
        appendLine(if (isRussian) "План vs факт" else "Plan vs fact")
        results.forEach { result ->
            appendLine(result.name)
            appendLine(result.planSummary)
            appendLine(result.factSummary)
            appendLine(result.setsSummary)
            appendLine(result.painSummary)
            // feedbackSummary returns an empty string when no feedback was recorded, so such
            // exercises get no feedback line.
            if (result.feedbackSummary.isNotBlank()) {
                appendLine(result.feedbackSummary)
            }
            // A blank line separates result blocks.
            appendLine()
        }
    }.trim()

    /**
     * Builds one semicolon-separated line from the load location, extra-muscle and fatigue
     * ratings, the pain flag and an optional comment.
     */
    private fun feedbackSummary(ae: ActiveExercise, isRussian: Boolean): String {
        val f = ae.feedback ?: return ""
        val load = when (f.loadLocation) {
            LoadFeltLocation.TARGET_MUSCLE -> if (isRussian) "целевая мышца" else "target muscle"
            LoadFeltLocation.NEIGHBOR_MUSCLE -> if (isRussian) "соседняя мышца" else "neighboring muscle"
            LoadFeltLocation.LOWER_BACK -> if (isRussian) "поясница" else "lower back"
            LoadFeltLocation.JOINTS -> if (isRussian) "суставы" else "joints"
            LoadFeltLocation.OTHER -> if (isRussian) "другое" else "other"
        }
        val extra = when (f.extraMuscles) {
            ExtraMuscleInvolvement.NONE -> if (isRussian) "нет" else "none"
            ExtraMuscleInvolvement.SLIGHT -> if (isRussian) "умеренно" else "slight"
            ExtraMuscleInvolvement.STRONG -> if (isRussian) "сильно" else "strong"
        }
        val fatigue = when (f.fatigue) {
            FeedbackFatigue.LOW -> if (isRussian) "низкая" else "low"
            FeedbackFatigue.MEDIUM -> if (isRussian) "средняя" else "medium"
            FeedbackFatigue.HIGH -> if (isRussian) "высокая" else "high"
        }
        // Prefer the comment; fall back to the note when the comment is blank.
        val comment = f.comment.takeIf { it.isNotBlank() } ?: f.note.takeIf { it.isNotBlank() }
        return buildString {
            if (isRussian) {
                append("Ощущения: нагрузка — ").append(load)
                append("; лишнее включение — ").append(extra)
                append("; усталость — ").append(fatigue)
                append("; боль — ").append(if (f.pain) "да" else "нет")
                if (comment != null) append("; комментарий — ").append(comment)
            } else {
                append("Feedback: load — ").append(load)
                append("; extra muscles — ").append(extra)
                append("; fatigue — ").append(fatigue)
                append("; pain — ").append(if (f.pain) "yes" else "no")
                if (comment != null) append("; comment — ").append(comment)
            }
        }
    }

    /**
     * Per set, actual values win over planned ones. Timed kinds print the reps field as a count of
     * minutes or seconds.
     */
    private fun formatSetValue(
        set: WorkoutSetLog,
        slug: String,
        plannedRepsLabel: String,
        metricKind: ExerciseMetricKind,
        isRussian: Boolean,
    ): String = when (metricKind) {
        ExerciseMetricKind.TIME_MINUTES -> {
            val minutes = set.actualReps ?: set.plannedReps
            if (isRussian) "$minutes ${"\u043C\u0438\u043D"}" else "$minutes min"
        }
        ExerciseMetricKind.TIME_SECONDS -> {
            val seconds = set.actualReps ?: set.plannedReps
            if (isRussian) "$seconds ${"\u0441\u0435\u043A"}" else "$seconds sec"
        }
        ExerciseMetricKind.WEIGHT_REPS,
        ExerciseMetricKind.REPS_ONLY,
        -> {
            val reps = set.actualReps ?: set.plannedReps
            val weight = set.actualWeightKg ?: set.plannedWeightKg
            // Weight is shown only when positive. For example, 42.5 kg with 10 reps gives "42.5 kg
            // × 10" in English. Without a weight, 10 reps gives "10" and zero reps gives a dash.
            if (weight != null && weight > 0f) {
                val weightText = if (isRussian) {
                    formatWeightRu(weight)
                } else {
                    "${formatWeightEn(weight)} kg"
                }
                "$weightText × $reps"
            } else {
                if (reps > 0) "$reps" else "—"
            }
        }
    }

    /**
     * Only the English suffixes " min" and " sec" are swapped for Russian units; any other label
     * passes through unchanged.
     */
    private fun formatRepsLabel(isRussian: Boolean, reps: String): String =
        if (isRussian) {
            reps.replace(" min", " мин").replace(" sec", " сек")
        } else {
            reps
        }

    /**
     * Rounds to one decimal and uses a comma as the decimal mark. For example, 62.46 becomes 62.5,
     * which gives "62,5 кг", while 60.02 becomes 60.0, which gives "60 кг".
     */
    private fun formatWeightRu(kg: Float): String {
        val rounded = (kg * 10f).roundToInt() / 10f
        return if (rounded % 1f == 0f) "${rounded.toInt()} кг" else "${"%.1f".format(rounded).replace('.', ',')} кг"
    }

    /**
     * Same rounding without a unit; formatSetValue appends " kg" itself.
     */
    private fun formatWeightEn(kg: Float): String {
        val rounded = (kg * 10f).roundToInt() / 10f
        return if (rounded % 1f == 0f) "${rounded.toInt()}" else "${"%.1f".format(rounded)}"
    }

    /**
     * Picks the Russian plural by the last two digits. For example, 1 and 21 give "подход", 2 and
     * 23 give "подхода", and 5, 11 and 12 give "подходов".
     */
    private fun setsWord(count: Int): String {
        val mod10 = count % 10
        val mod100 = count % 100
        return when {
            mod10 == 1 && mod100 != 11 -> "подход"
            mod10 in 2..4 && mod100 !in 12..14 -> "подхода"
            else -> "подходов"
        }
    }
}
