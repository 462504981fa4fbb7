/*
 * Clamps the title's workout index to at least 1 and shows the total only when it is above 1.
 */
package com.lannera.aitrainer.feature.home

data class WorkoutTitleModel(
    val index: Int,
    val total: Int
) {
    val normalizedIndex: Int = index.coerceAtLeast(1)
    val showsTotal: Boolean = total > 1
}
