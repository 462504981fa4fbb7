/*
 * Records the auth method in the edited preferences as its enum constant name, not its ordinal.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.lannera.aitrainer.domain.export.AuthMethod

internal fun MutablePreferences.setAuthMethod(method: AuthMethod) {
    this[UserPreferences.KEY_AUTH_METHOD] = method.name
}
