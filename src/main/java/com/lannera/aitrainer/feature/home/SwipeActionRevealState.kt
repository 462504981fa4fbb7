/*
 * Maps swipe progress to fade-in levels for two revealed actions: delete fades in first, and
 * replace starts only once delete is fully visible.
 */
package com.lannera.aitrainer.feature.home

data class SwipeActionRevealState(
    val infoColumn: Int,
    val deleteAlpha: Float,
    val replaceAlpha: Float
) {
    companion object {
        fun fromProgress(progress: Float): SwipeActionRevealState {
            val safeProgress = progress.coerceIn(0f, 1f)
            return SwipeActionRevealState(
                infoColumn = 3,
                deleteAlpha = safeProgress.normalized(start = 0.12f, end = 0.55f),
                replaceAlpha = safeProgress.normalized(start = 0.55f, end = 1f)
            )
        }

        /**
         * A linear ramp clamped to 0..1; for example, progress 0.335 gives (0.335 - 0.12) / 0.43 =
         * 0.5 for delete and 0 for replace.
         */
        private fun Float.normalized(start: Float, end: Float): Float =
            ((this - start) / (end - start)).coerceIn(0f, 1f)
    }
}
