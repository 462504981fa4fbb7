/*
 * Four canvas points for one cubic Bézier segment: two endpoints and two controls.
 */
package com.lannera.aitrainer.feature.home

data class EnergyCubic(
    val start: EnergyCanvasPoint,
    val control1: EnergyCanvasPoint,
    val control2: EnergyCanvasPoint,
    val end: EnergyCanvasPoint,
)
