/*
 * Holds fixed sample values for goals, goal conflicts, tips, readiness and a weekly plan, built
 * only from domain model types. The three lists are vals created once when the object initializes,
 * so every caller shares the same list instances. readiness() and samplePlan() are functions and
 * build a new object on each call. Nothing here changes state, and no call order is needed.
 */
package com.lannera.aitrainer.data.mock

import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.GoalConflict
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.Priority
import com.lannera.aitrainer.domain.model.ReadinessSummary
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.WorkoutPlan
import java.time.LocalDate

/** In-memory mock data. */
object MockData {

    /**
     * Both goals are HIGH priority at two sessions a week, and the second is written on one line
     * with the same fields. Their muscle groups match the targetMuscle of the first and last
     * exercises in samplePlan.
     */
    val defaultGoals: List<MuscleGoal> = listOf(
        MuscleGoal(
            muscleGroup = "shoulders",
            goalType = GoalType.HYPERTROPHY,
            priority = Priority.HIGH,
            frequencyPerWeek = 2,
        ),
        MuscleGoal(muscleGroup = "glutes", goalType = GoalType.HYPERTROPHY, priority = Priority.HIGH, frequencyPerWeek = 2),
    )

    /**
     * One conflict, pairing a message that states the clash with a recommendation for resolving
     * it.
     */
    val defaultConflicts: List<GoalConflict> = listOf(
        GoalConflict(
            message = "Рост ягодиц + минимальный рост квадрицепса",
            recommendation = "Снизить объём приседаний, добавить мост и гиперэкстензию.",
        ),
    )

    /**
     * Each tip pairs advice with its explanation. The first tip's advice to start with the glute
     * bridge matches hip_thrust being first in samplePlan. The 90–120 second rest range covers the
     * first two exercises' restSec of 120 and 90, but not lateral_raise at 60.
     */
    val defaultTips: List<AiTip> = listOf(
        AiTip(
            text = "Сегодня начните с ягодичного моста — приоритетная группа.",
            explanation = "Ягодицы с высоким приоритетом, поэтому идут первыми в сессии.",
        ),
        AiTip(
            text = "Отдых между подходами 90–120 сек для гипертрофии.",
            explanation = "Достаточный отдых поддерживает объём без потери техники.",
        ),
    )

    /**
     * The values are constants, so every caller always gets the same summary: score 78, 7.2 hours
     * of sleep and a resting heart rate of 58.
     */
    fun readiness(): ReadinessSummary =
        ReadinessSummary(
            score = 78,
            sleepHours = 7.2f,
            restingHr = 58,
            feeling = "good",
        )

    /**
     * weekStart is read from the clock on every call, so plans built on different days differ in
     * that field. Only Monday is filled, and its exercise order puts glutes first, as the
     * explanation says.
     */
    fun samplePlan(): WorkoutPlan =
        WorkoutPlan(
            title = "Гипертрофия ягодиц и плеч",
            weekStart = LocalDate.now(),
            workouts = listOf(
                ScheduledWorkout(
                    dayLabel = "monday",
                    title = "Ягодицы + Спина",
                    durationMin = 60,
                    goal = "hypertrophy",
                    exercises = listOf(
                        PlannedExercise(
                            slug = "hip_thrust",
                            name = "Ягодичный мост",
                            targetMuscle = "glutes",
                            plannedSets = 4,
                            plannedReps = "8-10",
                            plannedWeightKg = 80f,
                            restSec = 120,
                            techniqueTip = "Пауза 1 сек в верхней точке",
                        ),
                        PlannedExercise(
                            slug = "lat_pulldown",
                            name = "Тяга верхнего блока",
                            targetMuscle = "back",
                            plannedSets = 3,
                            plannedReps = "10-12",
                            plannedWeightKg = 50f,
                            restSec = 90,
                            techniqueTip = "Лопатки вниз перед началом тяги",
                        ),
                        PlannedExercise(
                            slug = "lateral_raise",
                            name = "Махи гантелей в стороны",
                            targetMuscle = "shoulders",
                            plannedSets = 3,
                            plannedReps = "12-15",
                            plannedWeightKg = 8f,
                            restSec = 60,
                            techniqueTip = "Локти чуть выше кистей",
                        ),
                    ),
                ),
            ),
            explanation = "Ягодицы стоят первыми — высокий приоритет цели.",
        )
}
