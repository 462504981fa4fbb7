/*
 * Replaces exercise names in AI results with the names the app itself sent in the request payload.
 * Workout adjustments are matched against the session's exercises, and plan changes against
 * exercises read from the untyped current-plan map. Any item without a unique id or slug match
 * keeps the values the model returned.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.domain.ai.AiPlanRebuildPayload
import com.lannera.aitrainer.domain.ai.AiPlanRebuildResult
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.toUiLines
import com.lannera.aitrainer.domain.model.AppLanguage

internal object AiStructuredIdentityResolver {
    fun resolveWorkout(
        result: AiWorkoutAnalysisResult,
        payload: AiWorkoutAnalysisPayload
    ): AiWorkoutAnalysisResult {
        val identities = payload.session.exercises.map {
            Identity(id = it.id, slug = it.slug, name = it.name)
        }
        val resolved = result.nextSessionAdjustments.map { adjustment ->
            identities.exactIdentity(adjustment.exerciseId, adjustment.exerciseSlug)
                ?.let { adjustment.copy(exercise = it.name, exerciseName = it.name) }
                ?: adjustment
        }
        return result.copy(nextSessionAdjustments = resolved)
    }

    fun resolvePlan(
        result: AiPlanRebuildResult,
        payload: AiPlanRebuildPayload,
        language: AppLanguage
    ): AiPlanRebuildResult {
        val identities = payload.currentPlan.planIdentities()
        val changes = result.changes.map { change ->
            identities.exactIdentity(change.exerciseId, change.exerciseSlug)
                ?.let { change.copy(exerciseName = it.name) }
                ?: change
        }
        // adjustments is rebuilt from the resolved changes so the display lines show the same names
        // as the changes.
        return result.copy(
            changes = changes,
            adjustments = changes.flatMap { it.toUiLines(language) }
        )
    }

    // Matches by id first, then by slug; a match only counts when it is unique.
    private fun List<Identity>.exactIdentity(id: String, slug: String): Identity? {
        // A blank id is skipped because plan identities default missing ids to an empty string,
        // and an empty id would otherwise match those.
        if (id.isNotBlank()) {
            // singleOrNull yields null when two identities share the id, so the lookup falls
            // through to the slug instead of picking one arbitrarily.
            singleOrNull { it.id == id }?.let { return it }
        }
        if (slug.isNotBlank()) {
            singleOrNull { it.slug == slug }?.let { return it }
        }
        return null
    }

    private fun Map<String, Any?>.planIdentities(): List<Identity> {
        // A missing or non-list "workouts" entry yields no identities, so every change is returned
        // unchanged.
        val workouts = this["workouts"] as? List<*> ?: emptyList<Any?>()
        return workouts
            .mapNotNull { workoutAny ->
                val workout = workoutAny as? Map<*, *> ?: return@mapNotNull null
                val exercises = workout["exercises"] as? List<*> ?: emptyList<Any?>()
                exercises.mapNotNull { exerciseAny ->
                    val exercise = exerciseAny as? Map<*, *> ?: return@mapNotNull null
                    Identity(
                        id = exercise["id"]?.toString().orEmpty(),
                        slug = exercise["slug"]?.toString().orEmpty(),
                        name = exercise["name"]?.toString().orEmpty()
                    ).takeIf { it.name.isNotBlank() }
                }
            }
            .flatten()
    }

    private fun String?.safeIdentity(): String =
        this?.trim()?.takeIf { it.isNotBlank() } ?: "null"

    private data class Identity(val id: String, val slug: String, val name: String)
}
