/*
 * Exposes the stored recovery code as a flow of raw strings, with no validation or default
 * applied.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Flow for the recovery code. */
class RecoveryCodeFlow(private val upstream: Flow<Preferences>) {
    /**
     * Yields null when no code is stored; nothing is cached, so each collection reads upstream
     * afresh.
     */
    fun getFlow(): Flow<String?> = upstream.map { it[UserPreferences.KEY_RECOVERY_CODE] }
}
