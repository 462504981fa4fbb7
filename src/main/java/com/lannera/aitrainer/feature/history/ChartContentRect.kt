/*
 * Plain float edges bounding a chart's drawing area.
 */
package com.lannera.aitrainer.feature.history

data class ChartContentRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
