/*
 * Decides whether a cloud backup operation may start and passes the verdict back through the ref;
 * only a new claim changes the preferences.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.core.backup.BackupClaim
import kotlin.jvm.internal.Ref

internal fun claimCloudBackup(
    preferences: MutablePreferences,
    claim: Ref.ObjectRef<BackupClaim>,
    operation: String,
) {
    val done = preferences[UserPreferences.KEY_CLOUD_DONE] ?: emptySet()
    val started = preferences[UserPreferences.KEY_CLOUD_STARTED] ?: emptySet()
    // An id in both sets gives COMPLETE. An id only in started gives UNKNOWN, so claiming the same
    // operation twice never returns NEW.
    claim.element = when {
        operation in done -> BackupClaim.COMPLETE
        operation in started -> BackupClaim.UNKNOWN
        else -> {
            preferences[UserPreferences.KEY_CLOUD_STARTED] = started + operation
            preferences[UserPreferences.KEY_CLOUD_BACKUP_STATUS] = "CLOUD_RUNNING"
            preferences[UserPreferences.KEY_CLOUD_BACKUP_ATTEMPT] = System.currentTimeMillis()
            BackupClaim.NEW
        }
    }
}
