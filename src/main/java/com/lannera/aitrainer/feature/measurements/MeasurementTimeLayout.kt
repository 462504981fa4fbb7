package com.lannera.aitrainer.feature.measurements

object MeasurementTimeLayout {
    const val columnWeight = 1f
    const val spreadControlsToEdges = true

    // Width of each of the two columns that share the container, separated by the gap.
    fun columnWidth(containerWidth: Float, gap: Float): Float {
        // A gap wider than the container gives width 0, never negative; 100 with gap 10 gives 45.
        return (containerWidth - gap).coerceAtLeast(0f) / 2f
    }

    fun minuteGroupRight(containerWidth: Float): Float {
        return containerWidth
    }
}
