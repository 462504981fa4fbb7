/*
 * Flow collector that writes each emitted subscription status into the report view model's state,
 * replacing the previous one and leaving other fields untouched.
 */
package com.lannera.aitrainer.feature.workout

import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SubscriptionStatusCollector(
    private val viewModel: ReportViewModel,
) : FlowCollector<SubscriptionStatus> {

    override suspend fun emit(value: SubscriptionStatus) {
        viewModel._state.update { current ->
            current.copy(
                subscription = value,
            )
        }
    }
}
