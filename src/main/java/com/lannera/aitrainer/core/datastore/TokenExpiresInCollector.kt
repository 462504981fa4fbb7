/*
 * Forwards the expires-in Long from each Preferences snapshot unchanged, including null when no
 * value has been stored.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TokenExpiresInCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_TOKEN_EXPIRES_IN])
    }
}
