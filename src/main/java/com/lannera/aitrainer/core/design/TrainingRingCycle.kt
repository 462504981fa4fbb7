package com.lannera.aitrainer.core.design

import kotlin.ranges.coerceAtLeast

/**
 * Тайминги анимации бегущей кольцевой дуги AI-тренировки.
 *
 * Дуга совершает один полный оборот за [ROTATION_MS] мс.
 * Вынесено отдельно от Composable, чтобы математику можно было покрыть unit-тестами.
 */
object TrainingRingCycle {

    /** Длительность полного оборота дуги, мс. */
    const val ROTATION_MS: Int = 900

    /** Длина видимой дуги, градусы. */
    const val SWEEP_DEGREES: Float = 250f

    /**
     * Доля текущего оборота в диапазоне [0, 1) для момента [elapsedMs] от старта анимации;
     * отрицательное время считается нулём.
     */
    fun rotation(elapsedMs: Long): Float {
        // Negative time is clamped to zero so the remainder can never be negative and the result
        // stays in [0, 1).
        val safeElapsed = elapsedMs.coerceAtLeast(0L)
        // Example: 2000 ms gives 2000 % 900 = 200, and 200 / 900 ≈ 0.222 of a turn.
        return (safeElapsed % ROTATION_MS).toFloat() / ROTATION_MS
    }
}
