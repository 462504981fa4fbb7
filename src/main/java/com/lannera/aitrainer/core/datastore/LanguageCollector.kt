/*
 * Turns each Preferences snapshot into an AppLanguage for the wrapped collector, falling back to
 * RU when the stored name is missing or matches no constant.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.AppLanguage
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageCollector(
    private val collector: FlowCollector<AppLanguage>,
    private val userPreferences: UserPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val lang = try {
            // A missing key substitutes "RU", which parses directly; a stored name matching no
            // constant makes valueOf throw, and the catch returns RU.
            AppLanguage.valueOf(value[UserPreferences.KEY_LANGUAGE] ?: AppLanguage.RU.name)
        } catch (e: Throwable) {
            AppLanguage.RU
        }
        collector.emit(lang)
    }
}
