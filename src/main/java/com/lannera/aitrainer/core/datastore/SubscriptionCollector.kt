package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the stored subscription, "FREE" when unset.
 */
internal class SubscriptionCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset subscription key reads as "FREE", so downstream never receives null here.
        collector.emit(value[UserPreferences.KEY_SUBSCRIPTION] ?: "FREE")
    }
}
