/*
 * Edit transform that records a pending payment id and its status together in one edit.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetPendingPaymentEdit(
    private val paymentId: String,
    private val status: String?
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_PENDING_PAYMENT_ID] = paymentId
        // A null or blank status deletes the key, so an older status is not left paired with the
        // new id.
        if (status.isNullOrBlank()) {
            preferences.remove(UserPreferences.KEY_PENDING_PAYMENT_STATUS)
        } else {
            preferences[UserPreferences.KEY_PENDING_PAYMENT_STATUS] = status
        }
    }
}
