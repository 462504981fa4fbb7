/*
 * Declares two suspending calls that analyse a workout session against the user's profile, goals,
 * language and optional health summary, each returning an outcome holding local and pro results.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession

interface WorkoutAnalysisService {
    suspend fun analyzeAfterWorkout(
        session: WorkoutSession,
        profile: UserProfile,
        goals: List<MuscleGoal>,
        subscription: SubscriptionStatus,
        languageCode: String,
        healthSummary: AiHealthSummary?,
    ): WorkoutAnalysisOutcome

    /**
     * Unlike analyzeAfterWorkout, this call takes no subscription parameter.
     */
    suspend fun retryProAnalysis(
        session: WorkoutSession,
        profile: UserProfile,
        goals: List<MuscleGoal>,
        languageCode: String,
        healthSummary: AiHealthSummary?,
    ): WorkoutAnalysisOutcome
}
