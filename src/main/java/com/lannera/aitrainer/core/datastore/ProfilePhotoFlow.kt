/*
 * Exposes the stored profile-photo value as a flow of raw strings, taken from each preferences
 * snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Flow for the profile-photo setting. */
class ProfilePhotoFlow(private val upstream: Flow<Preferences>) {
    /**
     * Yields null when unset, and re-emits an unchanged value whenever upstream emits.
     */
    fun getFlow(): Flow<String?> = upstream.map { it[UserPreferences.KEY_PROFILE_PHOTO] }
}
