/*
 * Edit transform that sets or clears the stored profile photo URI string.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetProfilePhotoUriEdit(
    private val uri: String?
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Null clears the key; an empty string is stored as is.
        if (uri == null) preferences.remove(UserPreferences.KEY_PROFILE_PHOTO)
        else preferences[UserPreferences.KEY_PROFILE_PHOTO] = uri
    }
}
