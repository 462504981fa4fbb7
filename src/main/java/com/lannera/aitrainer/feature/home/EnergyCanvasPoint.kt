package com.lannera.aitrainer.feature.home

/**
 * A point in canvas pixels, y growing downwards.
 */
data class EnergyCanvasPoint(
    val x: Float,
    val y: Float,
)
