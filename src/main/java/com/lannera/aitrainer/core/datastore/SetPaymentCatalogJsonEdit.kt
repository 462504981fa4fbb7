/*
 * Edit transform that stores the payment catalog JSON string under its key, replacing any earlier
 * value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetPaymentCatalogJsonEdit(
    private val json: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_PAYMENT_CATALOG] = json
    }
}
