/*
 * Drops the pending payment id and status together, leaving all other keys in place.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearPendingPayment(preferences: MutablePreferences) {
    preferences.remove(UserPreferences.KEY_PENDING_PAYMENT_ID)
    preferences.remove(UserPreferences.KEY_PENDING_PAYMENT_STATUS)
}
