/*
 * Serializes workout starts against plan adaptation and settings edits through one shared mutex,
 * so the active-session check and the action that follows cannot interleave with a start. Adapt
 * and settings blocks run only when the DAO reports no active session and return whether they ran;
 * start blocks always run under the lock.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class WorkoutStartAdaptCoordinator @Inject constructor(
    private val sessions: WorkoutSessionDao,
) {
    private val mutex = Mutex()

    suspend fun <T> startWorkout(block: suspend () -> T): T = mutex.withLock { block() }

    fun observeActiveWorkout(): Flow<Boolean> = sessions.observeActive().map { it != null }

    suspend fun acceptAdaptPlan(block: suspend () -> Unit): Boolean = runWhenIdle(block)

    suspend fun editTrainingSettings(block: suspend () -> Unit): Boolean = runWhenIdle(block)

    // Runs block only while no workout session is active; returns whether it ran.
    private suspend fun runWhenIdle(block: suspend () -> Unit): Boolean = mutex.withLock {
        // Takes only the current emission via first(), and because the mutex is shared, a start
        // queued meanwhile waits until block finishes.
        val isIdle = sessions.observeActive().first() == null
        if (isIdle) block()
        isIdle
    }
}
