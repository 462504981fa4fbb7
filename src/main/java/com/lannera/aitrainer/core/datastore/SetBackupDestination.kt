/*
 * Saves the chosen backup destination under its key as the enum constant name, replacing any
 * earlier choice.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.lannera.aitrainer.domain.model.BackupDestination

internal fun MutablePreferences.setBackupDestination(destination: BackupDestination) {
    this[UserPreferences.KEY_BACKUP_DESTINATION] = destination.name
}
