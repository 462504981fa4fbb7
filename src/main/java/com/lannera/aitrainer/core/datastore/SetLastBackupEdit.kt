/*
 * Records a successful backup in one preferences edit: its time, its path and a SUCCESS status.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setLastBackupEdit(
    preferences: MutablePreferences,
    atMillis: Long,
    path: String,
) {
    preferences[UserPreferences.KEY_LAST_BACKUP_AT] = atMillis
    preferences[UserPreferences.KEY_LAST_BACKUP_PATH] = path
    preferences[UserPreferences.KEY_LAST_BACKUP_STATUS] = "SUCCESS"
    // A successful backup also counts as the latest attempt, so both entries get the same time.
    preferences[UserPreferences.KEY_LAST_BACKUP_ATTEMPT_AT] = atMillis
}
