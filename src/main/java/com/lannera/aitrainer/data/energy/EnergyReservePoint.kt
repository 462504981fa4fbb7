/*
 * One workout's entry in the reserve history, with the reserve before and after depletion.
 */
package com.lannera.aitrainer.data.energy

data class EnergyReservePoint(
    val workoutId: String,
    val completedAtMillis: Long,
    val reserveBefore: Double,
    val reserveAfter: Double,
    val depletion: Double,
)
