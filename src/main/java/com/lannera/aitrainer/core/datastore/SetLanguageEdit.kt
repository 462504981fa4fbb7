/*
 * Stores the app language in a preferences edit as its AppLanguage constant name rather than its
 * ordinal.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.domain.model.AppLanguage

internal fun setLanguageEdit(
    preferences: MutablePreferences,
    lang: AppLanguage,
) {
    preferences[UserPreferences.KEY_LANGUAGE] = lang.name
}
