/*
 * Saves the backup frequency as its enum constant name, overwriting the stored frequency in the
 * edited preferences.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.lannera.aitrainer.domain.model.BackupFrequency

internal fun MutablePreferences.setBackupFrequency(frequency: BackupFrequency) {
    this[UserPreferences.KEY_BACKUP_FREQUENCY] = frequency.name
}
