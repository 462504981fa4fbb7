/*
 * Produces a session's localized analysis summary and next-workout plan, plus pain and
 * high-fatigue flags, with one analyzer shared across calls.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.WorkoutSession
import java.util.Locale

object HistoryReportLocalization {
    private val analyzer = LocalRuleBasedAnalyzer()

    fun localizedAnalysis(session: WorkoutSession, language: AppLanguage): Pair<String, String> {
        // Russian text is used for RU, or for SYSTEM when the default locale's language starts
        // with "ru".
        val russian = language == AppLanguage.RU ||
            (language == AppLanguage.SYSTEM && Locale.getDefault().language.startsWith("ru"))
        val analysis = analyzer.analyzeWorkout(session, russian)
        return analysis.summary to analysis.nextWorkoutPlan
    }

    /**
     * Exercises with null feedback never count toward the high-fatigue flag.
     */
    fun sessionFlags(session: WorkoutSession): SessionFlags =
        SessionFlags(
            hadPain = session.exercises.flatMap { it.sets }.any { it.pain },
            hadHighFatigue = session.exercises.any { exercise ->
                exercise.feedback?.fatigue == FeedbackFatigue.HIGH
            },
        )
}
