/*
 * Keeps per-muscle goals as database rows through the DAO and a goals matrix as JSON in user
 * preferences, and exposes both as flows. Saving a matrix writes its JSON first and then rebuilds
 * the stored muscle goals from it, so the rows follow the latest matrix. Conflict detection reads
 * the current profile and language once and hands them to the local analyzer.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.database.dao.MuscleGoalDao
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.data.goals.toGoalsMatrix
import com.lannera.aitrainer.data.goals.toJson
import com.lannera.aitrainer.data.mapper.toDomain
import com.lannera.aitrainer.data.mapper.toEntity
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalConflict
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.feature.goals.toMuscleGoals

import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class GoalsRepositoryImpl @Inject constructor(
    private val dao: MuscleGoalDao,
    private val profileRepository: ProfileRepository,
    private val localAnalyzer: LocalRuleBasedAnalyzer,
    private val prefs: UserPreferences,
) : GoalsRepository {
    override fun observeGoals(): Flow<List<MuscleGoal>> =
        dao.observeAll().map { it.map { e -> e.toDomain() } }

    /**
     * The write is an upsert, so saving a goal whose id is already stored overwrites that row.
     */
    override suspend fun saveGoal(goal: MuscleGoal) {
        dao.upsertAll(listOf(goal.toEntity()))
    }

    override suspend fun updateGoal(goal: MuscleGoal) {
        dao.upsertAll(listOf(goal.toEntity()))
    }

    override suspend fun deleteGoal(id: String) {
        dao.delete(id)
    }

    override suspend fun detectConflicts(goals: List<MuscleGoal>): List<GoalConflict> {
        val profile = profileRepository.observeProfile().first()
        val language = prefs.language.first()
        // SYSTEM follows the device locale: a language of "ru" gives true, while "en" gives false.
        val isRu = when (language) {
            AppLanguage.RU -> true
            AppLanguage.EN -> false
            AppLanguage.SYSTEM -> Locale.getDefault().language.startsWith("ru")
        }
        val result = localAnalyzer.analyzeGoalConflict(profile, goals, isRu)
        // Every conflict gets the same first recommendation, or an empty string when the analyzer
        // returned none.
        return result.conflicts.map { GoalConflict(it.message, result.recommendations.firstOrNull() ?: "") }
    }

    override fun observeGoalsMatrix(): Flow<GoalsMatrix> =
        prefs.goalsMatrixJson.map { json ->
            json?.toGoalsMatrix() ?: GoalsMatrix()
        }

    override suspend fun saveGoalsMatrix(matrix: GoalsMatrix) {
        prefs.setGoalsMatrixJson(matrix.toJson())
        syncMuscleGoals(matrix)
    }

    private suspend fun syncMuscleGoals(matrix: GoalsMatrix) {
        // Clearing first means goals dropped from the matrix do not linger as stale rows.
        dao.deleteAll()
        val goals = buildList {
            matrix.primary?.let { add(it.toMuscleGoals(isPrimary = true)) }
            // Only the first two secondary entries become goals. With three secondaries, the third
            // is ignored.
            matrix.secondary.take(2).forEach { add(it.toMuscleGoals(isPrimary = false)) }
        }.flatten()
        // An empty matrix leaves the table cleared.
        if (goals.isEmpty()) return
        dao.upsertAll(goals.map { it.toEntity() })
    }
}
