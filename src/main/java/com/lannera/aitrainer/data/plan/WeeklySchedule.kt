/*
 * Holds weekly workout slots; count clamps their number to 1..7.
 */
package com.lannera.aitrainer.data.plan

data class WeeklySchedule(
    val slots: List<WorkoutSlot> = listOf(WorkoutSlot()),
) { val count: Int get() = slots.size.coerceIn(1, 7) }
