/*
 * Maps a value to its slug through the localizer, returning null when none exists.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.data.ai.AiExerciseLocalizer

internal class AdjustmentSlugFunction(
    private val localizer: AiExerciseLocalizer,
) : (String) -> String? {
    override fun invoke(value: String): String? = localizer.slugFor(value)
}
