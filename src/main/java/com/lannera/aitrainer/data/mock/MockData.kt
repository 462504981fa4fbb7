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
     * Glutes and shoulders here are the same groups that samplePlan trains on Monday.
     */
    val defaultGoals: List<MuscleGoal> = listOf(
        MuscleGoal(
            muscleGroup = "shoulders",
            goalType = GoalType.HYPERTROPHY,
            priority = Priority.HIGH,
            frequencyPerWeek = 2,
            order = 1,
        ),
        MuscleGoal(muscleGroup = "glutes", goalType = GoalType.HYPERTROPHY, priority = Priority.HIGH, frequencyPerWeek = 2, order = 1),
    )

    val defaultConflicts: List<GoalConflict> = listOf(
        GoalConflict(
            title = "Рост ягодиц + минимальный рост квадрицепса",
            resolution = "Снизить объём приседаний, добавить мост и гиперэкстензию.",
        ),
    )

    /**
     * The first tip refers to samplePlan, whose first exercise is hip_thrust. The 90–120 s range
     * matches the glute and back lifts there; lateral raises rest 60 s.
     */
    val defaultTips: List<AiTip> = listOf(
        AiTip(
            title = "Сегодня начните с ягодичного моста — приоритетная группа.",
            body = "Ягодицы с высоким приоритетом, поэтому идут первыми в сессии.",
        ),
        AiTip(
            title = "Отдых между подходами 90–120 сек для гипертрофии.",
            body = "Достаточный отдых поддерживает объём без потери техники.",
        ),
    )

    /**
     * This is a function rather than a val, so each call builds a new summary with the same fixed
     * numbers.
     */
    fun readiness(): ReadinessSummary =
        ReadinessSummary(
            readinessScore = 78,
            hrvAvg = 7.2f,
            rhr = 58,
            recoveryStatus = "good",
        )

    /**
     * generatedOn is read from the clock on every call, so plans built on different days differ in
     * that field. Only Monday is filled, and its exercise order puts glutes first, as the notes
     * say.
     */
    fun samplePlan(): WorkoutPlan =
        WorkoutPlan(
            weekDescription = "Гипертрофия ягодиц и плеч",
            generatedOn = LocalDate.now(),
            workouts = listOf(
                ScheduledWorkout(
                    weekday = "monday",
                    title = "Ягодицы + Спина",
                    durationMin = 60,
                    phase = "hypertrophy",
                    exercises = listOf(
                        PlannedExercise(
                            exerciseId = "hip_thrust",
                            exerciseName = "Ягодичный мост",
                            muscleGroup = "glutes",
                            sets = 4,
                            targetReps = "8-10",
                            targetWeight = 80f,
                            restSec = 120,
                            comboExercise = "Пауза 1 сек в верхней точке",
                        ),
                        PlannedExercise(
                            exerciseId = "lat_pulldown",
                            exerciseName = "Тяга верхнего блока",
                            muscleGroup = "back",
                            sets = 3,
                            targetReps = "10-12",
                            targetWeight = 50f,
                            restSec = 90,
                            comboExercise = "Лопатки вниз перед началом тяги",
                        ),
                        PlannedExercise(
                            exerciseId = "lateral_raise",
                            exerciseName = "Махи гантелей в стороны",
                            muscleGroup = "shoulders",
                            sets = 3,
                            targetReps = "12-15",
                            targetWeight = 8f,
                            restSec = 60,
                            comboExercise = "Локти чуть выше кистей",
                        ),
                    ),
                ),
            ),
            notes = "Ягодицы стоят первыми — высокий приоритет цели.",
        )
}
