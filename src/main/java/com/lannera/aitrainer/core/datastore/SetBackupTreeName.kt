/*
 * Sets the backup tree name, or removes the key when the name is null or blank, so no empty string
 * is kept.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBackupTreeName(name: String?) {
    if (!name.isNullOrBlank()) this[UserPreferences.KEY_BACKUP_TREE_NAME] = name
    else remove(UserPreferences.KEY_BACKUP_TREE_NAME)
}
