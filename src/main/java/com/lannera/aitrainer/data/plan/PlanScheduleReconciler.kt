/*
 * Aligns a plan's workouts with a weekly schedule's slots by position. One method reports which
 * positions differ, and the other rebuilds the list to the schedule's length.
 */
package com.lannera.aitrainer.data.plan

import com.lannera.aitrainer.domain.model.ScheduledWorkout
import java.util.UUID

object PlanScheduleReconciler {
    fun indexesRequiringRebuild(
        workouts: List<ScheduledWorkout>,
        schedule: WeeklySchedule,
    ): Set<Int> = buildSet {
        // Only slot positions are checked, so extra workouts beyond the slot count are never
        // reported.
        schedule.slots.indices.forEach { index ->
            val current = workouts.getOrNull(index) ?: run { add(index); return@forEach }
            val slot = schedule.slots[index]
            if (current.durationMin != slot.durationMin || current.place != slot.place) add(index)
        }
    }

    fun resize(
        workouts: List<ScheduledWorkout>,
        schedule: WeeklySchedule,
        idFactory: () -> String = { UUID.randomUUID().toString() },
    ): List<ScheduledWorkout> {
        if (workouts.isEmpty()) return emptyList()
        return schedule.slots.mapIndexed { index, slot ->
            val source = workouts.getOrNull(index) ?: workouts[index % workouts.size]
            source.copy(
                id = if (index < workouts.size) source.id else idFactory(),
                durationMin = slot.durationMin,
                place = slot.place,
                status = if (index < workouts.size) source.status else "scheduled",
            )
        }
    }
}
