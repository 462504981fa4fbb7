/*
 * Pairs a canvas point with the radius of its drawn circle.
 */
package com.lannera.aitrainer.feature.home

internal data class EnergyChartMarker(
    val point: EnergyCanvasPoint,
    val radius: Float,
)
