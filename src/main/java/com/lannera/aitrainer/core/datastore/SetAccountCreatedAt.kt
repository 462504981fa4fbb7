/*
 * Stores the given account creation timestamp, replacing any earlier value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAccountCreatedAt(millis: Long) {
    this[UserPreferences.KEY_ACCOUNT_CREATED] = millis
}
