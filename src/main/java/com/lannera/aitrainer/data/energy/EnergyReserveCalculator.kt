/*
 * Models an energy reserve from 0 to 100 that drops after each workout and then recovers over
 * time. complete scores a workout's load from volume, effort, place, level, age and health limits.
 * It subtracts a depletion from the reserve as it stood at completion time and starts a recovery
 * window. current eases the reserve back to 100 across that window, and summary reports the value,
 * the time left and recent points. Every call returns a new snapshot, and setManually overrides
 * the value with a fresh recovery.
 */
package com.lannera.aitrainer.data.energy

import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import kotlin.math.pow

object EnergyReserveCalculator {
    private const val HOUR_MILLIS = 60L * 60L * 1000L
    private const val MANUAL_ENTRY_ID = "manual"

    fun complete(
        previous: EnergyReserveSnapshot,
        input: EnergyReserveWorkoutInput,
    ): EnergyReserveSnapshot {
        // A repeated workout id returns the snapshot unchanged, so the same workout never depletes
        // twice; ids stay known only while they are among the last 100 kept below.
        if (input.workoutId in previous.processedWorkoutIds) return previous
        val currentReserve = current(previous, input.completedAtMillis)
        // The weights sum to 1.0, so the base score is 0 to 1. The multipliers can raise it to
        // about 1.87 (1.15 × 1.30 × 1.25), hence the clamp to 1.5.
        val load = (
            normalized(input.actualDurationMinutes, 90.0) * 0.20 +
                normalized(input.completedExercises.toDouble(), 8.0) * 0.15 +
                normalized(input.completedSets.toDouble(), 24.0) * 0.25 +
                normalized(input.totalReps.toDouble(), 240.0) * 0.15 +
                rpeFactor(input.averageRpe) * 0.20 +
                completionFactor(input) * 0.05
            ) *
            placeFactor(input.place) *
            levelLoadFactor(input.trainingLevel) *
            ageFactor(input.age) *
            healthFactor(input.healthLimitationCategoryCount)
        val boundedLoad = load.coerceIn(0.0, 1.5)
        val painPenalty = when {
            input.painfulExerciseCount <= 0 -> 0.0
            input.painfulExerciseCount == 1 -> 15.0
            else -> 25.0
        }
        val fatiguePenalty = if (
            input.severeFatigue ||
            (input.averageRpe ?: 0.0) >= 9.0 ||
            input.maxRpe == 10
        ) {
            10.0
        } else {
            0.0
        }
        // Example: load 0.6 with one painful exercise and no fatigue gives 45 × 0.6 + 5 + 15 = 47.
        // The clamp means even an empty workout depletes at least 5.
        val depletion = (45.0 * boundedLoad + 5.0 + painPenalty + fatiguePenalty)
            .coerceIn(5.0, 70.0)
        val postWorkoutReserve = (currentReserve - depletion).coerceIn(0.0, 100.0)
        // Example: load 0.6, intermediate level, age 35, no health limits and pain gives (18 + 18)
        // × 1.05 × 1.20 = 45.36 hours, which is then clamped to 12–96.
        val recoveryHours = (
            30.0 * boundedLoad + 18.0
            ) *
            levelRecoveryFactor(input.trainingLevel) *
            ageFactor(input.age) *
            healthFactor(input.healthLimitationCategoryCount) *
            safetyFactor(
                painful = painPenalty > 0.0,
                fatigue = fatiguePenalty > 0.0,
            )
        val point = EnergyReservePoint(
            workoutId = input.workoutId,
            completedAtMillis = input.completedAtMillis,
            reserveBefore = currentReserve,
            reserveAfter = postWorkoutReserve,
            depletion = depletion,
        )
        // Histories are capped at the newest 100 processed ids and the newest 60 points.
        return EnergyReserveSnapshot(
            postWorkoutReserve = postWorkoutReserve,
            recoveryStartedAtMillis = input.completedAtMillis,
            recoveryDurationMillis = (
                recoveryHours.coerceIn(12.0, 96.0) * HOUR_MILLIS
                ).toLong(),
            lastDepletion = depletion,
            lastAdjustedLoad = boundedLoad,
            lastCompletedWorkoutId = input.workoutId,
            processedWorkoutIds = (previous.processedWorkoutIds + input.workoutId)
                .takeLast(100),
            points = (previous.points + point).takeLast(60),
        )
    }

    /**
     * A reserve set by hand starts a new recovery from that value, lasting as long as after a
     * workout with the same depletion. resetWorkoutRatings drops the per-workout points.
     */
    fun setManually(
        previous: EnergyReserveSnapshot,
        percent: Int,
        nowMillis: Long,
        resetWorkoutRatings: Boolean,
    ): EnergyReserveSnapshot {
        val reserve = percent.coerceIn(0, 100).toDouble()
        val depletion = 100.0 - reserve
        // This inverts depletion = 45 × load + 5. For example, 40 percent gives depletion 60, load
        // 55/45 ≈ 1.22 and about 54.7 recovery hours. At 100 percent recovery is zero, which
        // current() treats as full.
        val load = ((depletion - 5.0) / 45.0).coerceIn(0.0, 1.5)
        val recoveryHours = if (depletion <= 0.0) 0.0 else (30.0 * load + 18.0).coerceIn(12.0, 96.0)
        return previous.copy(
            postWorkoutReserve = reserve,
            recoveryStartedAtMillis = nowMillis,
            recoveryDurationMillis = (recoveryHours * HOUR_MILLIS).toLong(),
            // current() treats a snapshot without any workout as full, so a manual value needs a
            // marker there.
            lastCompletedWorkoutId = previous.lastCompletedWorkoutId ?: MANUAL_ENTRY_ID,
            points = if (resetWorkoutRatings) emptyList() else previous.points,
        )
    }

    fun current(snapshot: EnergyReserveSnapshot, nowMillis: Long): Double {
        if (snapshot.lastCompletedWorkoutId == null ||
            snapshot.recoveryDurationMillis <= 0L
        ) {
            return 100.0
        }
        // A now earlier than the recovery start counts as no progress.
        val elapsed = (nowMillis - snapshot.recoveryStartedAtMillis).coerceAtLeast(0L)
        val progress = (elapsed.toDouble() / snapshot.recoveryDurationMillis).coerceIn(0.0, 1.0)
        if (progress >= 1.0) return 100.0
        // Ease-out curve: recovery is fastest right after the workout.
        val eased = 1.0 - (1.0 - progress).pow(2)
        // Example: a post-workout reserve of 40 with a third of the window elapsed gives eased = 1
        // − (2/3)² ≈ 0.556, so the reserve is about 73.3.
        return snapshot.postWorkoutReserve +
            (100.0 - snapshot.postWorkoutReserve) * eased
    }

    fun summary(
        snapshot: EnergyReserveSnapshot,
        nowMillis: Long,
    ): EnergyReserveSummary {
        val reserve = current(snapshot, nowMillis)
        // The time remaining comes from raw timestamps, not the eased curve; value truncates, so
        // 99.7 shows as 99.
        val remaining = if (reserve >= 100.0) {
            0L
        } else {
            (
                snapshot.recoveryDurationMillis -
                    (nowMillis - snapshot.recoveryStartedAtMillis)
                ).coerceAtLeast(0L)
        }
        return EnergyReserveSummary(
            value = reserve.toInt().coerceIn(0, 100),
            exactValue = reserve,
            recoveryRemainingMillis = remaining,
            points = EnergyHistoryWindow.points(snapshot.points, nowMillis),
        )
    }

    private fun normalized(value: Double, maximum: Double): Double =
        (value / maximum).coerceIn(0.0, 1.0)

    /**
     * RPE 4 or below counts as 0 and RPE 10 as 1 (so 7 gives 0.5); a missing RPE counts as 0.5.
     */
    private fun rpeFactor(rpe: Double?): Double =
        rpe?.let { ((it - 4.0) / 6.0).coerceIn(0.0, 1.0) } ?: 0.5

    private fun completionFactor(input: EnergyReserveWorkoutInput): Double =
        when {
            // Planned sets take precedence over planned exercises; with no plan the factor is 0.
            input.plannedSets > 0 -> normalized(
                input.completedSets.toDouble(),
                input.plannedSets.toDouble(),
            )

            input.plannedExercises > 0 -> normalized(
                input.completedExercises.toDouble(),
                input.plannedExercises.toDouble(),
            )

            else -> 0.0
        }

    private fun placeFactor(place: TrainingPlace): Double =
        when (place) {
            TrainingPlace.HOME -> 0.82
            TrainingPlace.OUTDOOR,
            TrainingPlace.MIXED,
            -> 0.90

            TrainingPlace.GYM -> 1.0
        }

    private fun levelLoadFactor(level: TrainingLevel): Double =
        when (level) {
            TrainingLevel.BEGINNER -> 1.15
            TrainingLevel.INTERMEDIATE -> 1.0
            TrainingLevel.ADVANCED -> 0.90
        }

    /**
     * Recovery reuses the load multipliers, so a beginner's workout both costs more and takes
     * longer to recover from.
     */
    private fun levelRecoveryFactor(level: TrainingLevel): Double =
        levelLoadFactor(level)

    private fun healthFactor(count: Int): Double =
        when (count.coerceAtLeast(0)) {
            0 -> 1.0
            1 -> 1.08
            2 -> 1.16
            else -> 1.25
        }

    private fun ageFactor(age: Int): Double =
        when {
            age <= 30 -> 1.0
            age <= 40 -> 1.05
            age <= 50 -> 1.12
            age <= 60 -> 1.20
            else -> 1.30
        }

    private fun safetyFactor(painful: Boolean, fatigue: Boolean): Double =
        when {
            painful && fatigue -> 1.25
            painful -> 1.20
            fatigue -> 1.10
            else -> 1.0
        }
}
