/*
 * Turns millisecond timestamps into whole-second workout counts, with 0 for a null timestamp.
 */
package com.lannera.aitrainer.data.workout

import kotlin.math.ceil
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object WorkoutTimer {
    fun elapsedSeconds(startedAtMillis: Long?, nowMillis: Long): Int {
        val start = startedAtMillis ?: return 0
        return ((nowMillis - start).coerceAtLeast(0L) / 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun remainingSeconds(targetEndAtMillis: Long?, nowMillis: Long): Int {
        val end = targetEndAtMillis ?: return 0
        // Rounds up: 1,001 ms left gives 2, so 0 appears only at or past the end.
        return ceil((end - nowMillis).coerceAtLeast(0L) / 1000.0).toInt()
    }
}
