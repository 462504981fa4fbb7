/*
 * Index window over points: startIndex 5 and visibleCount 3 give endExclusive 8.
 */
package com.lannera.aitrainer.feature.history

data class ChartViewport(
    val startIndex: Int,
    val visibleCount: Int,
) {
    val endExclusive: Int = startIndex + visibleCount
}
