/*
 * Publishes the remaining rest seconds to state every 250 ms until they reach zero, then clears
 * the active rest target and begins the rest exit.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.workout.WorkoutTimer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun WorkoutViewModel.tickRestTimer(targetEnd: Long) {
    while (true) {
        val remaining = WorkoutTimer.remainingSeconds(targetEnd, System.currentTimeMillis())
        _state.update { it.copy(restSecondsLeft = remaining) }
        if (remaining <= 0) {
            break
        }
        delay(250)
    }
    activeRestTargetEndAtMillis = null
    beginRestExit()
}
