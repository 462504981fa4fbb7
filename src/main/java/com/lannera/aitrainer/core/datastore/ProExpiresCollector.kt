/*
 * Maps each Preferences snapshot to its stored pro expiry Long, or null when that key is unset.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ProExpiresCollector<T>(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not Preferences throws ClassCastException here, because T itself is
        // unchecked.
        val prefs = value as Preferences
        downstream.emit(prefs[UserPreferences.KEY_PRO_EXPIRES])
    }
}
