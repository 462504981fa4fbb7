package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/** Atualiza o estado do último backup e o epoch millis da tentativa. */
internal fun MutablePreferences.setBackupAttempt(status: String, atMillis: Long) {
    // Both keys change in this same edit, so status and timestamp stay paired.
    this[UserPreferences.KEY_LAST_BACKUP_STATUS] = status
    this[UserPreferences.KEY_LAST_BACKUP_ATTEMPT_AT] = atMillis
}
