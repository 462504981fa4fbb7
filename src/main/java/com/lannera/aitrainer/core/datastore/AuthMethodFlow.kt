/*
 * Wraps a preferences flow so each collection yields auth methods, converting every snapshot
 * through AuthMethodCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.export.AuthMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the stored auth method.
 */
internal class AuthMethodFlow(
    private val source: Flow<Preferences>,
    private val userPreferences: UserPreferences,
) : Flow<AuthMethod> {
    /**
     * Each call starts its own collection of source and emits one auth method for each snapshot
     * that source delivers.
     */
    override suspend fun collect(collector: FlowCollector<AuthMethod>) {
        source.collect(AuthMethodCollector(collector, userPreferences))
    }
}
