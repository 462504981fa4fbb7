package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.export.AuthMethod
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the stored auth method, DEMO when unset or unknown.
 */
internal class AuthMethodCollector(
    private val collector: FlowCollector<AuthMethod>,
    private val userPreferences: UserPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserPreferences.KEY_AUTH_METHOD] ?: "DEMO"
        // valueOf is case-sensitive and throws for a name matching no AuthMethod constant; that
        // case falls back to DEMO.
        val method =
            runCatching { AuthMethod.valueOf(raw) }
                .getOrDefault(AuthMethod.DEMO)
        collector.emit(method)
    }
}
