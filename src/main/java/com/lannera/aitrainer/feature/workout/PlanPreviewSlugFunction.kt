/*
 * Adapts AiExerciseLocalizer.slugFor into a (String) -> String? function, passing any null result
 * straight through.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.ai.AiExerciseLocalizer

private class PlanPreviewSlugFunction(
    private val localizer: AiExerciseLocalizer,
) : (String) -> String? {
    override fun invoke(name: String): String? = localizer.slugFor(name)
}
