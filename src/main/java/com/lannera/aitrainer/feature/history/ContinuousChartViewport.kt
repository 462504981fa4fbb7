/*
 * Fractional window: start 2.5 and visibleCount 4 give endInclusive 5.5.
 */
package com.lannera.aitrainer.feature.history

data class ContinuousChartViewport(
    val start: Float,
    val visibleCount: Float,
) {
    val endInclusive: Float = start + visibleCount - 1f
}
