package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow for the [ThemeMode] setting. Missing or unknown values fall back to
 * [ThemeMode.DARK].
 */
class ThemeModeFlow(private val upstream: Flow<Preferences>, private val userPreferences: UserPreferences) {
    /**
     * valueOf needs the exact, case-sensitive constant name; a stored name that matches no
     * constant throws and is mapped to DARK.
     */
    fun getFlow(): Flow<ThemeMode> = upstream.map { prefs ->
        try { ThemeMode.valueOf(prefs[UserPreferences.KEY_THEME]
                ?: "DARK") }
        catch (e: Throwable) { ThemeMode.DARK }
    }
}
