/*
 * Holds the persisted reserve state; its defaults, a 100.0 reserve and empty lists, are what the
 * repository uses when nothing valid is stored.
 */
package com.lannera.aitrainer.data.energy

data class EnergyReserveSnapshot(
    val postWorkoutReserve: Double = 100.0,
    val recoveryStartedAtMillis: Long = 0L,
    val recoveryDurationMillis: Long = 0L,
    val lastDepletion: Double = 0.0,
    val lastAdjustedLoad: Double = 0.0,
    val lastCompletedWorkoutId: String? = null,
    val algorithmVersion: Int = 1,
    val processedWorkoutIds: List<String> = emptyList(),
    val points: List<EnergyReservePoint> = emptyList()
)
