/*
 * Maps each Preferences snapshot to its stored account id, or null when that key is unset.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AccountIdCollector<T>(
    private val downstream: FlowCollector<String?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not Preferences throws ClassCastException here, because T itself is
        // unchecked.
        val prefs = value as Preferences
        downstream.emit(prefs[UserPreferences.KEY_ACCOUNT_ID])
    }
}
