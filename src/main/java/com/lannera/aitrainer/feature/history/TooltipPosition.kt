package com.lannera.aitrainer.feature.history

/** Tooltip position relative to a chart point. */
data class TooltipPosition(
    val x: Float,            // Point X
    val y: Float,            // Point Y
    val belowPoint: Boolean  // true = tooltip is placed below the point; false = above it
)
