/*
 * Edit transform that stores the recovery code string under its key, replacing any earlier code.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetRecoveryCodeEdit(
    private val code: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_RECOVERY_CODE] = code
    }
}
