/*
 * Exposes the stored app language as a cold Flow: each collection subscribes to upstream and maps
 * every Preferences emission through LanguageCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.model.AppLanguage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map Preferences to AppLanguage; defaults to RU if missing or invalid. */
internal class LanguageFlow(
    private val upstream: Flow<Preferences>,
    private val userPreferences: UserPreferences,
) : Flow<AppLanguage> {
    /**
     * Each upstream snapshot yields exactly one language emission, in order, and nothing is cached
     * between collections.
     */
    override suspend fun collect(collector: FlowCollector<AppLanguage>) {
        upstream.collect(LanguageCollector(collector, userPreferences))
    }
}
