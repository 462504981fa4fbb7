/*
 * Overwrites the preferences from a JSON restore image, then calls checkpoint.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.core.restore.RestorePreferenceImage
import org.json.JSONObject

internal fun replaceRestorePreferences(
    preferences: MutablePreferences,
    image: JSONObject,
    checkpoint: () -> Unit,
) {
    RestorePreferenceImage.replace(preferences, image)
    // If replace throws, checkpoint is not reached.
    checkpoint()
}
