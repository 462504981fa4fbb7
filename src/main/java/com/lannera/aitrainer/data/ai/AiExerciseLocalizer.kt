/*
 * Rewrites AI workout-analysis and plan-rebuild results into a chosen language. Every rewrite goes
 * through one ExerciseLocalizationEngine, built once from locally generated exercise references.
 * Exercise-name fields go through nameFor, free-text fields through text, and plan actions through
 * aiPlanActionLabel. Being a singleton, the references are loaded only once per app process.
 */
package com.lannera.aitrainer.data.ai

import android.content.Context
import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.domain.ai.AiPlanRebuildResult
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.aiPlanActionLabel
import com.lannera.aitrainer.domain.model.AppLanguage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AiExerciseLocalizer @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * References are read at construction, so the first injection pays the loading cost.
     */
    private val references = LocalExerciseReferenceRepository(context).generatedExercises()
    private val engine = ExerciseLocalizationEngine(references)

    /**
     * These four methods forward to the engine unchanged and are the same calls the result mappers
     * below use.
     */
    fun slugFor(value: String): String? = engine.slugFor(value)

    fun slugInText(value: String): String? = engine.slugInText(value)

    fun nameFor(value: String, language: AppLanguage): String = engine.nameFor(value, language)

    fun text(value: String, language: AppLanguage): String = engine.text(value, language)

    fun workout(result: AiWorkoutAnalysisResult, language: AppLanguage): AiWorkoutAnalysisResult {
        // aiPlanActionLabel receives a concrete RU or EN, so SYSTEM is resolved here from the
        // default locale, e.g. "ru" gives RU and "de" gives EN.
        val actionLanguage = when (language) {
            AppLanguage.RU -> AppLanguage.RU
            AppLanguage.EN -> AppLanguage.EN
            AppLanguage.SYSTEM -> if (Locale.getDefault().language.startsWith("ru")) AppLanguage.RU else AppLanguage.EN
        }
        // copy leaves every field not named here unchanged, so newly added text fields stay
        // untranslated until listed.
        return result.copy(
            summary = text(result.summary, language),
            loadAssessment = text(result.loadAssessment, language),
            riskFlags = result.riskFlags.map { text(it, language) },
            nextSessionAdjustments = result.nextSessionAdjustments.map { adjustment ->
                adjustment.copy(
                    exercise = nameFor(adjustment.exercise, language),
                    action = aiPlanActionLabel(adjustment.action, actionLanguage),
                    reason = text(adjustment.reason, language),
                )
            },
            techniqueFocus = result.techniqueFocus.map { text(it, language) },
            nextWorkoutFocus = result.nextWorkoutFocus.map { text(it, language) },
            measurementRecommendations = result.measurementRecommendations.map { text(it, language) },
            exerciseReplacements = result.exerciseReplacements.map { replacement ->
                replacement.copy(
                    fromExercise = nameFor(replacement.fromExercise, language),
                    toExercise = nameFor(replacement.toExercise, language),
                    reason = text(replacement.reason, language),
                )
            },
            recoveryAdvice = result.recoveryAdvice.map { text(it, language) },
            explanation = text(result.explanation, language),
            nextWorkoutPlan = text(result.nextWorkoutPlan, language),
        )
    }

    /**
     * Each plan change localizes its item via nameFor, but its exerciseName is derived by the
     * engine from the whole change.
     */
    fun plan(result: AiPlanRebuildResult, language: AppLanguage): AiPlanRebuildResult = result.copy(
        planTitle = text(result.planTitle, language),
        explanation = text(result.explanation, language),
        adjustments = result.adjustments.map { text(it, language) },
        planSummary = text(result.planSummary, language),
        readinessAssessment = text(result.readinessAssessment, language),
        changes = result.changes.map { change ->
            change.copy(
                item = nameFor(change.item, language),
                exerciseName = engine.planChangeName(change, language),
                recommendation = text(change.recommendation, language),
                reason = text(change.reason, language),
            )
        },
    )
}
