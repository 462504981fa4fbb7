/*
 * Writes the account email into the edited preferences, replacing any earlier value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAccountEmail(email: String) {
    this[UserPreferences.KEY_ACCOUNT_EMAIL] = email
}
