/*
 * Turns a flow of stored schedule strings into WeeklySchedule values: collect wraps the downstream
 * collector, which parses each string, and null or a null parse result becomes an empty schedule.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.data.plan.WeeklySchedule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each stored schedule string to a [WeeklySchedule]. */
class PlanRepositoryImplObserveScheduleMap(
    private val upstream: Flow<String?>,
) : Flow<WeeklySchedule> {
  public override suspend fun collect(collector: FlowCollector<WeeklySchedule>) {
    upstream.collect(PlanRepositoryImplObserveScheduleMapCollector<String?>(collector))
  }
}
