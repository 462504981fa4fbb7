/*
 * Edit transform that stores the theme mode by its enum name.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.domain.model.ThemeMode

internal class SetThemeEdit(
    private val mode: ThemeMode
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Renaming a ThemeMode constant changes the stored string.
        preferences[UserPreferences.KEY_THEME] = mode.name
    }
}
