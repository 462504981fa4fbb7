/*
 * Removes the login, subscription, token, backend user and pending payment keys from the given
 * preferences.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearSession(preferences: MutablePreferences) {
    preferences.remove(UserPreferences.KEY_LOGGED_IN)
    preferences.remove(UserPreferences.KEY_SUBSCRIPTION)
    preferences.remove(UserPreferences.KEY_PRO_EXPIRES)
    // The four token keys go together (token, type, expiry and save time), so no partial token is
    // left behind.
    preferences.remove(UserPreferences.KEY_ACCESS_TOKEN)
    preferences.remove(UserPreferences.KEY_TOKEN_TYPE)
    preferences.remove(UserPreferences.KEY_TOKEN_EXPIRES_IN)
    preferences.remove(UserPreferences.KEY_TOKEN_SAVED_AT)
    preferences.remove(UserPreferences.KEY_BACKEND_USER_ID)
    // Backend profile fields are removed along with the token, so no stale profile outlives the
    // session.
    preferences.remove(UserPreferences.KEY_BACKEND_USER_EMAIL)
    preferences.remove(UserPreferences.KEY_BACKEND_TARIFF)
    preferences.remove(UserPreferences.KEY_BACKEND_AUTH_PROVIDER)
    preferences.remove(UserPreferences.KEY_BACKEND_BLOCKED)
    preferences.remove(UserPreferences.KEY_BACKEND_EMAIL_VERIFIED_AT)
    preferences.remove(UserPreferences.KEY_BACKEND_LAST_LOGIN_AT)
    preferences.remove(UserPreferences.KEY_BACKEND_SUBSCRIPTION_STATUS)
    // These two lines repeat clearPendingPayment, so clearing a session also discards any pending
    // payment.
    preferences.remove(UserPreferences.KEY_PENDING_PAYMENT_ID)
    preferences.remove(UserPreferences.KEY_PENDING_PAYMENT_STATUS)
}
