/*
 * Records the caller's failure status and the attempt time, and leaves the done and started sets
 * unchanged.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun failCloudBackup(
    preferences: MutablePreferences,
    status: String,
) {
    preferences[UserPreferences.KEY_CLOUD_BACKUP_STATUS] = status
    preferences[UserPreferences.KEY_CLOUD_BACKUP_ATTEMPT] = System.currentTimeMillis()
}
