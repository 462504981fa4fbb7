/*
 * Declares storage for muscle goals and the goals matrix, each observed as a Flow and written by
 * suspend calls, plus conflict detection over a supplied list of goals.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.model.GoalConflict
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MuscleGoal
import kotlinx.coroutines.flow.Flow

interface GoalsRepository {
    fun observeGoals(): Flow<List<MuscleGoal>>
    suspend fun saveGoal(goal: MuscleGoal)
    suspend fun updateGoal(goal: MuscleGoal)
    suspend fun deleteGoal(id: String)
    fun observeGoalsMatrix(): Flow<GoalsMatrix>
    suspend fun saveGoalsMatrix(matrix: GoalsMatrix)
    suspend fun detectConflicts(goals: List<MuscleGoal>): List<GoalConflict>
}
