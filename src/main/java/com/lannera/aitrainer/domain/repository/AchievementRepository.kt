/*
 * Defines achievement storage: cards are observed as a Flow, recording a finished WorkoutSession
 * returns the resulting record changes, and records and weight baselines are looked up as maps
 * keyed by exercise slug.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AchievementRecord
import com.lannera.aitrainer.domain.model.AchievementRecordChange
import com.lannera.aitrainer.domain.model.WorkoutSession
import kotlinx.coroutines.flow.Flow

interface AchievementRepository {
    fun observeCards(): Flow<List<AchievementCard>>
    suspend fun recordWorkout(session: WorkoutSession): List<AchievementRecordChange>
    suspend fun recordsForExercises(slugs: List<String>): Map<String, AchievementRecord>
    suspend fun safeWeightBaselines(slugs: List<String>): Map<String, Float>
}
