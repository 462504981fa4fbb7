/*
 * Exposes the menu navigation type as a cold Flow; each collect wraps the downstream collector in
 * MenuTypeCollector, so every Preferences snapshot yields exactly one type.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MenuTypeFlow(
    private val source: Flow<Preferences>,
    private val userPreferences: UserPreferences
) : Flow<MenuNavigationType> {
    override suspend fun collect(collector: FlowCollector<MenuNavigationType>) {
        source.collect(MenuTypeCollector(collector, userPreferences))
    }
}
