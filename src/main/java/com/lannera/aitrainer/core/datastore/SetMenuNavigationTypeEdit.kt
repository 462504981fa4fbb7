/*
 * Saves the menu navigation style as its MenuNavigationType constant name string in a preferences
 * edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

internal fun setMenuNavigationTypeEdit(
    preferences: MutablePreferences,
    type: MenuNavigationType,
) {
    preferences[UserPreferences.KEY_MENU_TYPE] = type.name
}
