/*
 * Turns each Preferences snapshot into a MenuNavigationType, falling back to BOTTOM_BAR when
 * nothing is stored or the stored name matches no constant.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import kotlinx.coroutines.flow.FlowCollector

internal class MenuTypeCollector<T>(
    private val downstream: FlowCollector<MenuNavigationType>,
    private val userPreferences: UserPreferences
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        downstream.emit(
            try {
                // valueOf throws IllegalArgumentException for a name with no matching constant,
                // and the catch below turns that into BOTTOM_BAR instead of failing the flow.
                MenuNavigationType.valueOf(
                    prefs[UserPreferences.KEY_MENU_TYPE] ?: MenuNavigationType.BOTTOM_BAR.name
                )
            } catch (e: Throwable) {
                MenuNavigationType.BOTTOM_BAR
            }
        )
    }
}
