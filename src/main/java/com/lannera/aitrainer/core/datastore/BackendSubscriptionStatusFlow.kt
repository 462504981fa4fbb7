/*
 * Exposes the stored backend subscription status as a flow of raw strings, read from each
 * preferences snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow of the backend-reported subscription status.
 */
class BackendSubscriptionStatusFlow(private val upstream: Flow<Preferences>) {
    /**
     * Yields null while the key is unset, and repeats the value on every upstream emission.
     */
    fun getFlow(): Flow<String?> = upstream.map { it[UserPreferences.KEY_BACKEND_SUBSCRIPTION_STATUS] }
}
