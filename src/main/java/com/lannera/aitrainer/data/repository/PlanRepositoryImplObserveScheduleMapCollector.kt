package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.toWeeklySchedule
import kotlinx.coroutines.flow.FlowCollector

/** Emits the parsed schedule downstream, or an empty schedule when absent or unparsable. */
class PlanRepositoryImplObserveScheduleMapCollector<T>(
    private val collector: FlowCollector<WeeklySchedule>,
) : FlowCollector<T> {
  public override suspend fun emit(`value`: T) {
        // A null string, or a null result from toWeeklySchedule, becomes an empty WeeklySchedule,
        // so downstream never gets null. Any non-String value throws ClassCastException.
        val schedule = if (value is String?)
            `value`?.toWeeklySchedule() ?: WeeklySchedule() else
            throw ClassCastException("${value} cannot be cast to kotlin.String?")
        collector.emit(schedule)
      }
}
