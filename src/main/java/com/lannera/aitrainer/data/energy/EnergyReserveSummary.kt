/*
 * Bundles an energy reserve value, exact value, remaining recovery time and points.
 */
package com.lannera.aitrainer.data.energy

data class EnergyReserveSummary(
    val value: Int,
    val exactValue: Double,
    val recoveryRemainingMillis: Long,
    val points: List<EnergyReservePoint>
)
