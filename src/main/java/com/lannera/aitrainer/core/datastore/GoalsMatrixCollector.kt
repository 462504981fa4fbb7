package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the stored goals matrix.
 */
internal class GoalsMatrixCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Forwards the raw stored string unparsed, or null when the key is unset.
        collector.emit(value[UserPreferences.KEY_GOALS_MATRIX])
    }
}
