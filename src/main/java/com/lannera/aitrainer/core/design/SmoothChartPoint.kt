package com.lannera.aitrainer.core.design

/** A point of a smoothed chart line, in drawing coordinates. */
data class SmoothChartPoint(
    val x: Float,
    val y: Float
)
