/*
 * Declares the workout plan API: the current plan, AI tips and weekly schedule are observed as
 * Flows, while suspend calls generate or restore a plan from a profile and goals and change single
 * workouts by id.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ReadinessSummary
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutPlan
import com.lannera.aitrainer.domain.model.WorkoutReport
import kotlinx.coroutines.flow.Flow

interface PlanRepository {
    fun observeCurrentPlan(): Flow<WorkoutPlan?>
    fun observeAiTips(): Flow<List<AiTip>?>
    fun observeSchedule(): Flow<WeeklySchedule>
    /**
     * Unlike generatePlan, this returns a nullable plan, so callers must handle getting none.
     */
    suspend fun restoreOrGeneratePlan(profile: UserProfile, goals: List<MuscleGoal>): WorkoutPlan?
    suspend fun generatePlan(profile: UserProfile, goals: List<MuscleGoal>): WorkoutPlan
    /**
     * workoutId is nullable here and in skipWorkout, while the other workout updates require an
     * id.
     */
    suspend fun completeWorkout(workoutId: String?)
    suspend fun skipWorkout(workoutId: String?)
    suspend fun updateWorkout(workoutId: String, durationMin: Int, place: TrainingPlace)
    suspend fun updateSchedule(schedule: WeeklySchedule)
    suspend fun updateWorkoutExercises(workoutId: String, exercises: List<PlannedExercise>)
    /**
     * Takes the same parameters as updateWorkoutExercises but is a separate method, so callers
     * must pick the one that matches the change.
     */
    suspend fun updateWorkoutExercisesForAdaptation(workoutId: String, exercises: List<PlannedExercise>)
    suspend fun applyWorkoutFeedback(report: WorkoutReport)
    suspend fun reloadAfterBackupRestore()
    suspend fun getAiTips(): List<AiTip>
    suspend fun getReadiness(): ReadinessSummary
    /**
     * query defaults to empty, so candidates for the exercise at exerciseIndex can be listed
     * without a search term.
     */
    suspend fun listReplacementCandidates(
        workoutId: String,
        exerciseIndex: Int,
        goals: List<MuscleGoal>,
        limitations: List<String>,
        query: String = ""
    ): List<PlannedExercise>
}
