/*
 * Forwards the account creation Long from each Preferences snapshot, emitting 0L instead of null
 * when the key is missing.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccountCreatedCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_ACCOUNT_CREATED] ?: 0L)
    }
}
