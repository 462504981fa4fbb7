/*
 * Writes the backup-auto flag to the edited preferences, overwriting its previous value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBackupAutoEnabled(enabled: Boolean) {
    this[UserPreferences.KEY_BACKUP_AUTO] = enabled
}
