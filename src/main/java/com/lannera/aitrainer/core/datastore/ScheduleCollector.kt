/*
 * Forwards each Preferences snapshot's schedule string downstream, or null when unset; the
 * collector is typed to Preferences, so no cast is needed.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ScheduleCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferences.KEY_SCHEDULE])
    }
}
