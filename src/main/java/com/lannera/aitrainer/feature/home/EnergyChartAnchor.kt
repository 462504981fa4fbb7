/*
 * Holds one chart point: reserve value, phase and horizontal position.
 */
package com.lannera.aitrainer.feature.home

data class EnergyChartAnchor(
    val workoutId: String?,
    val timestampMillis: Long,
    val phase: EnergyChartPhase,
    val value: Double,
    val xFraction: Double = 0.0
)
