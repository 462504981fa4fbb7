package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.BackupFrequency
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow for the [BackupFrequency] setting. Missing or unknown values fall back
 * to [BackupFrequency.OFF].
 */
class BackupFrequencyFlow(private val upstream: Flow<Preferences>, private val userPreferences: UserPreferences) {
    /**
     * Stored text must equal a constant name exactly, case included; a renamed or unknown constant
     * throws and falls back to OFF.
     */
    fun getFlow(): Flow<BackupFrequency> = upstream.map { prefs ->
        try { BackupFrequency.valueOf(prefs[UserPreferences.KEY_BACKUP_FREQUENCY]
                ?: "OFF") }
        catch (e: Throwable) { BackupFrequency.OFF }
    }
}
