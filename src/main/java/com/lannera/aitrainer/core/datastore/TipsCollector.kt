package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Forwards the stored tips JSON (or null) for each preferences snapshot.
class TipsCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits null instead of skipping, so downstream sees tips being removed.
        collector.emit(value[UserPreferences.KEY_TIPS])
    }
}
