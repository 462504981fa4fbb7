package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/** URI da pasta de backup (tree), ou null/em branco p/ limpar. */
internal fun MutablePreferences.setBackupTreeUri(uri: String?) {
    // Clearing removes the key, so readers find it absent, not empty.
    if (!uri.isNullOrBlank()) this[UserPreferences.KEY_BACKUP_TREE_URI] = uri else remove(UserPreferences.KEY_BACKUP_TREE_URI)
}
