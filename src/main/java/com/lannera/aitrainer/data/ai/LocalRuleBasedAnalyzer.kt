/*
 * Produces workout feedback, goal-conflict notes, exercise swaps and agent-style responses from
 * fixed thresholds and built-in English or Russian text chosen by the isRussian flag.
 * analyzeWorkout does most of the work: it reduces a session's sets to counts and flags, then
 * picks the summary, advice and per-exercise adjustments through ordered when branches.
 * toAgentResponse runs analyzeWorkout and reshapes its result into an AiAgentResponse, mapping
 * action strings to PlanChangeType values, while the other methods build their responses
 * independently. The class keeps no state between calls, so its methods can be called in any
 * order, and every AiAgentResponse built here sets fallbackUsed to true.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.domain.ai.AiAgentResponse
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementResult
import com.lannera.aitrainer.domain.ai.AiGoalConflictItem
import com.lannera.aitrainer.domain.ai.AiGoalConflictResult
import com.lannera.aitrainer.domain.ai.AiPlanChange
import com.lannera.aitrainer.domain.ai.AiSessionAdjustment
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.PlanChangeType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MainGoal
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.roundToInt

@Singleton
class LocalRuleBasedAnalyzer @Inject constructor() {
    /**
     * Every derived value below is computed once from the session's sets, and the later branches
     * only combine them. Branch order matters: a recovery need always outranks high RPE, which
     * outranks progression.
     */
    fun analyzeWorkout(session: WorkoutSession, isRussian: Boolean): AiWorkoutAnalysisResult {
        val sets = session.exercises.flatMap { it.sets }
        val completed = sets.count { it.completed }
        val pain = sets.count { it.pain }
        val highRpe = sets.count { (it.rpe ?: 0) >= 9 }
        // An empty average is NaN, so a session with no RPE entries at all is treated as averaging
        // 7.0, which stays under the 8.5 progression limit.
        val avgRpe = sets.mapNotNull { it.rpe }.average().takeIf { !it.isNaN() } ?: 7.0
        // The last exercise gets its own checks because fatigue shows most at the end of a
        // session; a null last exercise gives an empty list, so all three flags below are false.
        val lastExercise = session.exercises.lastOrNull()?.sets.orEmpty()
        val painOnLast = lastExercise.any { it.pain }
        val highRpeOnLast = lastExercise.any { (it.rpe ?: 0) >= 9 }
        // A set counts as missed only if it is marked completed and has actualReps below
        // plannedReps; sets with no actualReps never count as missed.
        val missedOnLast = lastExercise.any {
            it.completed && it.actualReps?.let { reps -> reps < it.plannedReps } == true
        }

        // Pain anywhere forces a review, but missed reps force one only when the same final
        // exercise also reached RPE 9 or higher.
        val needsRecoveryReview = pain > 0 || painOnLast || (highRpeOnLast && missedOnLast)
        // The completion rule needs at least 85% of sets done: with 20 sets, 17 completed passes
        // and 16 fails. An empty session gives 0 >= 0, so it can still progress.
        val canProgress = !needsRecoveryReview && completed >= (sets.size * 0.85) && highRpe < 2 && avgRpe < 8.5

        val kinds = session.exercises.map { ExerciseMetric.kind(it.exercise) }
        // Exercises with these slugs never count as weighted work, even if their metric kind is
        // WEIGHT_REPS and a planned weight is set.
        val bodyweightSlugs = setOf(
            "plank", "side_plank", "glute_bridge", "single_leg_glute_bridge",
            "bodyweight_lunge", "donkey_kick", "glute_kickback", "clamshell",
            "side_leg_raise", "push_up", "mountain_climber", "mountain_climbers",
            "dead_bug", "superman", "floor_hyperextension",
            "jumping_jacks", "brisk_walk", "light_jog", "burpee", "jump_rope"
        )
        // Weighted work needs all three: the WEIGHT_REPS kind, a planned weight above zero and a
        // slug outside the bodyweight set. This switches the wording between load and volume
        // advice.
        val hasWeightWork = session.exercises.any { exercise ->
            ExerciseMetric.kind(exercise.exercise) == ExerciseMetricKind.WEIGHT_REPS &&
                (exercise.exercise.plannedWeightKg ?: 0f) > 0f &&
                exercise.exercise.slug !in bodyweightSlugs
        }
        val hasTimeWork = kinds.any {
            it == ExerciseMetricKind.TIME_MINUTES || it == ExerciseMetricKind.TIME_SECONDS
        }
        // Cardio is detected by slug alone, without the metric kind, so brisk_walk and light_jog
        // count as cardio here and as bodyweight above.
        val hasCardio = session.exercises.any {
            it.exercise.slug in setOf("treadmill", "elliptical", "exercise_bike", "rowing_machine", "brisk_walk", "light_jog")
        }

        // Missed reps are flagged only for the last exercise, while pain is flagged from any set
        // in the session.
        val riskFlags = buildList {
            if (pain > 0) add(if (isRussian) "Зафиксирована боль" else "Pain reported")
            if (missedOnLast) add(if (isRussian) "Недобор повторов" else "Missed reps")
            if (highRpe >= 2 || avgRpe >= 8.5) add(if (isRussian) "Высокий RPE" else "High RPE")
        }

        // One adjustment at most per exercise, and none when neither branch matches. These flags
        // are per exercise, while canProgress and avgRpe in the second branch are for the whole
        // session.
        val adjustments = session.exercises.mapNotNull { exercise ->
            val exerciseSets = exercise.sets
            val missed = exerciseSets.any { it.completed && it.actualReps?.let { reps -> reps < it.plannedReps } == true }
            val pained = exerciseSets.any { it.pain }
            val exHighRpe = exerciseSets.any { (it.rpe ?: 0) >= 9 }
            val kind = ExerciseMetric.kind(exercise.exercise)
            val hasWeight = kind == ExerciseMetricKind.WEIGHT_REPS &&
                (exercise.exercise.plannedWeightKg ?: 0f) > 0f &&
                exercise.exercise.slug !in bodyweightSlugs

            when {
                // Pain on any set of this exercise, or missed reps together with an RPE of 9 or
                // more, triggers a reduction. Exercises without real weight get a volume change
                // with a null weight.
                pained || (missed && exHighRpe) -> {
                    if (hasWeight) {
                        // Worked example: a plan of 42.5 kg gives 38.25, rounded to 38, divided by
                        // 2.5 gives 15.2, rounded to 15, times 2.5 gives 37.5 kg. A plan of 50 kg
                        // gives exactly 45 kg.
                        AiSessionAdjustment(
                            exercise.exercise.name,
                            "reduce_weight",
                            // 90% of the planned weight, snapped to a 2.5 kg step
                            exercise.exercise.plannedWeightKg?.let { ((it * 0.9f).roundToInt() / 2.5f).roundToInt() * 2.5f }
                                ?: exercise.exercise.plannedWeightKg,
                            if (isRussian) "Боль или высокий RPE при недоборе повторов" else "Pain or high RPE with missed reps"
                        )
                    } else {
                        AiSessionAdjustment(
                            exercise.exercise.name,
                            "adjust_volume",
                            null,
                            if (isRussian) "Боль или высокий RPE: уменьшите повторы, амплитуду или темп" else "Pain or high RPE: reduce reps, range of motion, or tempo"
                        )
                    }
                }
                // A weight increase needs the whole session to qualify, with no set anywhere at
                // RPE 9 or more. For example, a plan of 40 kg becomes 42.5 kg.
                canProgress && hasWeight && highRpe == 0 && avgRpe < 8.5 -> AiSessionAdjustment(
                    exercise.exercise.name,
                    "increase_weight",
                    (exercise.exercise.plannedWeightKg ?: 0f) + 2.5f,
                    if (isRussian) "План выполнен без боли, RPE умеренный" else "Plan completed without pain, moderate RPE"
                )
                else -> null
            }
        }

        // Both advice lists stay empty unless a recovery review is needed, so a normal session
        // returns no technique or rest advice.
        val formAdvice = buildList {
            if (needsRecoveryReview) {
                add(if (isRussian) "Проверить технику и амплитуду" else "Check form and range of motion")
                add(
                    if (hasWeightWork) {
                        if (isRussian) "Снизить рабочий вес на 5–10%" else "Reduce working weight by 5–10%"
                    } else {
                        if (isRussian) "Уменьшить повторы, темп или амплитуду" else "Reduce reps, tempo, or range of motion"
                    }
                )
            }
        }

        val restAdvice = buildList {
            if (needsRecoveryReview) add(
                if (isRussian) "Увеличьте отдых между подходами на 60 сек" else "Add 60 sec rest between sets"
            )
        }

        // The English and Russian summaries use the same branch order and conditions. Only the
        // Russian high-effort sentence prints the average RPE to one decimal place.
        val summary = if (isRussian) {
            buildString {
                append("Итог: выполнено $completed из ${sets.size} подходов. ")
                when {
                    needsRecoveryReview -> append(
                        if (hasWeightWork) {
                            "Зафиксированы боль, высокая сложность или недобор повторов — снизьте нагрузку и проверьте технику."
                        } else {
                            "Зафиксированы боль, высокая сложность или недобор повторов — уменьшите объём и проверьте технику."
                        }
                    )
                    // This branch catches high effort without a recovery trigger, such as two sets
                    // at RPE 9 with no pain and full reps.
                    highRpe >= 2 || avgRpe >= 8.5 -> append(
                        if (hasWeightWork) {
                            "Нагрузка высокая (средний RPE ${"%.1f".format(avgRpe)}). Не повышайте вес на следующей тренировке."
                        } else {
                            "Нагрузка высокая (средний RPE ${"%.1f".format(avgRpe)}). Оставьте объём без роста на следующей тренировке."
                        }
                    )
                    canProgress && hasWeightWork -> append(
                        "Объём выполнен — допустима осторожная прогрессия рабочего веса."
                    )
                    canProgress -> append(
                        "Объём выполнен — увеличьте время, повторы или контроль техники без добавления веса."
                    )
                    else -> append(
                        if (hasWeightWork) {
                            "Объём ниже плана — сохраните веса и добейте подходы."
                        } else {
                            "Объём ниже плана — сохраните технику и добейте подходы."
                        }
                    )
                }
            }
        } else {
            buildString {
                append("Summary: $completed of ${sets.size} sets completed. ")
                when {
                    needsRecoveryReview -> append(
                        if (hasWeightWork) {
                            "Pain, high effort, or missed reps — reduce load and check form."
                        } else {
                            "Pain, high effort, or missed reps — reduce volume and check form."
                        }
                    )
                    highRpe >= 2 || avgRpe >= 8.5 -> append(
                        if (hasWeightWork) {
                            "High effort — do not increase weight next session."
                        } else {
                            "High effort — keep volume steady next session."
                        }
                    )
                    canProgress && hasWeightWork -> append(
                        "Volume completed — a cautious working-weight progression is OK."
                    )
                    canProgress -> append(
                        "Volume completed — increase time, reps, or control without adding weight."
                    )
                    else -> append(
                        if (hasWeightWork) {
                            "Below plan — keep weights and add sets."
                        } else {
                            "Below plan — keep technique consistent and add sets."
                        }
                    )
                }
            }
        }

        // Each language has its own chain of branches, and the isRussian conditions come first so
        // Russian text always wins when the flag is set. Unlike the summary, these branches test
        // only highRpe >= 2, not the average.
        val nextSessionPlan = when {
            isRussian && needsRecoveryReview && hasWeightWork ->
                "Следующая тренировка: −10% веса, +1 мин отдыха, акцент на технике."
            isRussian && needsRecoveryReview ->
                "Следующая тренировка: меньше повторов или амплитуды, +1 мин отдыха, акцент на технике."
            // An average of 8.5 or more with fewer than two RPE-9 sets skips the high-effort
            // branches here. Since canProgress is false in that case, the plan falls through to
            // keeping current weights or volume.
            isRussian && highRpe >= 2 && hasWeightWork ->
                "Следующая тренировка: вес без изменений, −1 подход в финальных упражнениях."
            isRussian && highRpe >= 2 ->
                "Следующая тренировка: темп спокойнее, −1 подход в финальных упражнениях."
            // Cardio is checked before time-based work, so a qualifying session with a treadmill
            // gets the duration-or-intensity text even if it also has planks.
            isRussian && canProgress && hasCardio ->
                "План на следующую тренировку: можно немного увеличить длительность или интенсивность."
            // A session with no weighted work, such as bodyweight only, gets the duration text
            // even when no exercise is time-based.
            isRussian && canProgress && (hasTimeWork || !hasWeightWork) ->
                "План на следующую тренировку: можно увеличить время удержания/длительность."
            isRussian && canProgress ->
                "План на следующую тренировку: можно осторожно повысить рабочий вес."
            isRussian && hasWeightWork ->
                "Следующая тренировка: сохранить текущие веса."
            isRussian ->
                "Следующая тренировка: сохранить текущий объём."
            needsRecoveryReview && hasWeightWork ->
                "Next session: −10% load, +1 min rest, technique focus."
            needsRecoveryReview ->
                "Next session: fewer reps or smaller range, +1 min rest, technique focus."
            highRpe >= 2 && hasWeightWork ->
                "Next session: same weight, −1 set on final exercises."
            highRpe >= 2 ->
                "Next session: calmer tempo, −1 set on final exercises."
            canProgress && hasCardio ->
                "Next session: slightly increase duration or intensity."
            canProgress && (hasTimeWork || !hasWeightWork) ->
                "Next session: increase hold time or duration."
            canProgress ->
                "Next session: increase weight if RPE stays at 8 or lower."
            hasWeightWork ->
                "Next session: keep current weights."
            else ->
                "Next session: keep current volume."
        }

        // The explanation has its own thresholds: an average RPE of 9.5 or more counts as high
        // effort here, while the flags and summary use 8.5. Pain is checked before any RPE check.
        val explanation = if (isRussian) {
            when {
                pain > 0 -> "При боли нагрузку повышать нельзя — сначала восстановление и проверка техники."
                highRpe >= 2 || avgRpe >= 9.5 -> if (hasWeightWork) {
                    "При RPE 9–10 вес не повышают: риск перетренированности и травмы."
                } else {
                    "При RPE 9–10 не повышайте объём: сначала восстановление и техника."
                }
                needsRecoveryReview -> "Локальная рекомендация: восстановление важнее прогрессии."
                canProgress -> "Локальная рекомендация: прогрессия допустима при отсутствии боли."
                else -> "Локальная рекомендация на основе фактических подходов и RPE."
            }
        } else {
            when {
                pain > 0 -> "With pain, do not increase load — recover and check form first."
                highRpe >= 2 || avgRpe >= 9.5 -> if (hasWeightWork) {
                    "At RPE 9–10, do not increase weight — overtraining and injury risk."
                } else {
                    "At RPE 9–10, do not increase volume — recover and check form first."
                }
                needsRecoveryReview -> "Local recommendation: recovery over progression."
                canProgress -> "Local recommendation: progression OK without pain."
                else -> "Local recommendation based on sets and RPE."
            }
        }

        // The risk flags feed toAgentResponse's risks, and the adjustments become its plan
        // changes.
        return AiWorkoutAnalysisResult(
            summary = summary,
            nextSessionAdjustments = adjustments,
            techniqueFocus = formAdvice,
            recoveryAdvice = restAdvice,
            explanation = explanation,
            riskFlags = riskFlags,
            nextWorkoutPlan = nextSessionPlan
        )
    }

    /**
     * A conflict is reported only for a hypertrophy main goal where glutes have HIGH priority and
     * quads have LOW. A null profile never matches, so both lists come back empty.
     */
    fun analyzeGoalConflict(
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        isRussian: Boolean
    ): AiGoalConflictResult {
        val conflicts = mutableListOf<AiGoalConflictItem>()
        val tips = mutableListOf<String>()
        // Priority is compared by its enum constant name, so these checks depend on the constants
        // being named exactly HIGH and LOW.
        val glutesUp = goals.any { it.muscleGroup == "glutes" && it.priority.name == "HIGH" }
        val quadsDown = goals.any { it.muscleGroup == "quads" && it.priority.name == "LOW" }
        if (profile?.mainGoal == MainGoal.HYPERTROPHY && glutesUp && quadsDown) {
            conflicts += AiGoalConflictItem(
                message = if (isRussian) {
                    "Рост ягодиц + минимальный рост квадрицепса"
                } else {
                    "Glute growth + minimal quad growth"
                },
                severity = "high"
            )
            tips += if (isRussian) {
                "Снизить объём приседаний и выпадов. Предпочесть ягодичный мост, гиперэкстензию, отведения, жим ногами с высокой постановкой."
            } else {
                "Reduce squats and lunges. Prefer hip thrust, back extension, abductions, high-foot leg press."
            }
        }
        return AiGoalConflictResult(conflicts, tips)
    }

    /**
     * A replacement is offered only for quad-dominant slugs when any glute goal exists, whatever
     * its priority. In every other case the method returns null.
     */
    fun suggestReplacement(
        exerciseSlug: String,
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        isRussian: Boolean
    ): AiExerciseReplacementResult? {
        // Any slug containing "squat" qualifies, such as "goblet_squat", as do the exact slugs
        // lunge and leg_press_low.
        val quads = setOf("squat", "lunge", "leg_press_low").contains(exerciseSlug) ||
            exerciseSlug.contains("squat")
        if (quads && goals.any { it.muscleGroup == "glutes" }) {
            return AiExerciseReplacementResult(
                replacementSlug = "hip_thrust",
                replacementName = if (isRussian) "Ягодичный мост" else "Hip thrust",
                explanation = if (isRussian) {
                    "Меньше нагрузки на квадрицепс, больше акцента на ягодицы"
                } else {
                    "Less quad load, more glute focus"
                }
            )
        }
        return null
    }

    /**
     * The default measurementsStale = true means callers that omit the flag get the measurement
     * warning appended and needsMeasurements set.
     */
    fun toAgentResponse(
        session: WorkoutSession,
        isRussian: Boolean,
        measurementsStale: Boolean = true
    ): AiAgentResponse {
        val analysis = analyzeWorkout(session, isRussian)
        val changes = buildList {
            if (isRussian) add("Объём тренировки зафиксирован")
            else add("Workout volume recorded")
            // An exercise with no sets passes all() on its empty list, so it is listed as having
            // all sets completed.
            session.exercises.filter { it.sets.all { set -> set.completed } }.forEach {
                add(if (isRussian) "${it.exercise.name}: все подходы выполнены" else "${it.exercise.name}: all sets completed")
            }
        }
        // The warning text begins with a space because it is joined directly after the summary's
        // last sentence.
        val baseSummary = analysis.summary +
            if (measurementsStale) {
                if (isRussian) {
                    " Без свежих замеров нельзя уверенно оценить рост мышц."
                } else {
                    " Without fresh measurements, muscle growth cannot be assessed confidently."
                }
            } else {
                ""
            }
        return AiAgentResponse(
            summary = baseSummary,
            positives = changes,
            risks = analysis.riskFlags,
            planChanges = analysis.nextSessionAdjustments.map {
                // The reduced exercise name is passed as exerciseId. The "adjust_volume" action
                // has no own case, so it falls to KEEP_TECHNIQUE_FOCUS.
                AiPlanChange(
                    exerciseId = it.exercise,
                    changeType = when (it.action) {
                        "increase_weight" -> PlanChangeType.INCREASE_WEIGHT
                        "reduce_weight" -> PlanChangeType.DECREASE_WEIGHT
                        else -> PlanChangeType.KEEP_TECHNIQUE_FOCUS
                    },
                    reason = it.reason,
                    userVisibleText = it.reason
                )
            },
            userMessage = analysis.explanation,
            fallbackUsed = true,
            needsMeasurements = measurementsStale
        )
    }

    /**
     * Only the summary and fallbackUsed are set, so every other field keeps its constructor
     * default.
     */
    fun emptyResponse(isRussian: Boolean): AiAgentResponse = AiAgentResponse(
        summary = if (isRussian) {
            "Нет данных для анализа."
        } else {
            "No data to analyze."
        },
        fallbackUsed = true
    )

    /**
     * The reply text depends only on whether at least two entries exist; the entries' values and
     * the goals matrix do not change it.
     */
    fun measurementResponse(
        entries: List<MeasurementEntry>,
        matrix: GoalsMatrix,
        isRussian: Boolean
    ): AiAgentResponse {
        // With zero or one entry no trend can be compared, so the reply asks for more measurements
        // instead.
        if (entries.size < 2) {
            return AiAgentResponse(
                summary = if (isRussian) {
                    "Недостаточно замеров для анализа динамики."
                } else {
                    "Not enough measurements for trend analysis."
                },
                needsMeasurements = true,
                fallbackUsed = true
            )
        }
        // The latest entry has the highest recordedAtMillis, and the previous one is second in
        // newest-first order; the size check above keeps index 1 in range.
        val latest = entries.maxBy { it.recordedAtMillis }
        val previous = entries.sortedByDescending { it.recordedAtMillis }[1]
        return AiAgentResponse(
            summary = if (isRussian) {
                "Замеры обновлены. Сравните динамику целевых зон с предыдущим контролем."
            } else {
                "Measurements updated. Compare target zones with the previous check."
            },
            positives = listOf(if (isRussian) "Данные сохранены локально" else "Data stored locally"),
            userMessage = if (isRussian) {
                "Программу резко менять не нужно — ориентируйтесь на основную цель."
            } else {
                "No major plan rewrite needed — align with your primary goal."
            },
            fallbackUsed = true
        )
    }
}
