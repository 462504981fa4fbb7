/*
 * Contract for workout session persistence: observe the active session, start one optionally tied
 * to a scheduled entry, save progress, then finish it into a report or discard it.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import kotlinx.coroutines.flow.Flow

interface WorkoutRepository {
    fun observeActiveSession(): Flow<WorkoutSession?>
    suspend fun startWorkout(scheduledId: String?): WorkoutSession
    suspend fun saveSession(session: WorkoutSession)
    suspend fun finishWorkout(session: WorkoutSession): WorkoutReport
    suspend fun discardActive()
}
