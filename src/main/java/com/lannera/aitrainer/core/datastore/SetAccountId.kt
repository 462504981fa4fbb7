/*
 * Writes the account id into the edited preferences, replacing any earlier value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAccountId(id: String) {
    this[UserPreferences.KEY_ACCOUNT_ID] = id
}
