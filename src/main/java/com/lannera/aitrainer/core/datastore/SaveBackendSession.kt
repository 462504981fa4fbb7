/*
 * Writes a signed-in backend session into preferences. It marks the user as logged in, stores the
 * token, its type, its lifetime and the current time, and mirrors the backend profile. Optional
 * strings that are null or blank remove their key, so values from an earlier session do not
 * linger. It also derives the subscription tier and the auth method from the backend fields.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveBackendSession(
    accessToken: String,
    tokenType: String,
    expiresIn: Long?,
    backendUserId: String,
    email: String?,
    tariff: String?,
    authProvider: String?,
    isBlocked: Boolean,
    emailVerifiedAt: String?,
    lastLoginAt: String?,
    subscriptionStatus: String?,
    proExpiresAt: Long?
) {
    this[UserPreferences.KEY_LOGGED_IN] = true
    this[UserPreferences.KEY_ACCESS_TOKEN] = accessToken
    this[UserPreferences.KEY_TOKEN_TYPE] = tokenType
    expiresIn?.let { this[UserPreferences.KEY_TOKEN_EXPIRES_IN] = it }
        ?: remove(UserPreferences.KEY_TOKEN_EXPIRES_IN)
    // The current wall-clock time is stamped on every save and stored alongside the lifetime.
    this[UserPreferences.KEY_TOKEN_SAVED_AT] = System.currentTimeMillis()
    this[UserPreferences.KEY_BACKEND_USER_ID] = backendUserId
    email?.takeIf { it.isNotBlank() }?.let { this[UserPreferences.KEY_BACKEND_USER_EMAIL] = it }
        ?: remove(UserPreferences.KEY_BACKEND_USER_EMAIL)
    tariff?.takeIf { it.isNotBlank() }?.let { this[UserPreferences.KEY_BACKEND_TARIFF] = it }
        ?: remove(UserPreferences.KEY_BACKEND_TARIFF)
    authProvider?.takeIf { it.isNotBlank() }?.let { this[UserPreferences.KEY_BACKEND_AUTH_PROVIDER] = it }
        ?: remove(UserPreferences.KEY_BACKEND_AUTH_PROVIDER)
    this[UserPreferences.KEY_BACKEND_BLOCKED] = isBlocked
    emailVerifiedAt?.takeIf { it.isNotBlank() }?.let {
        this[UserPreferences.KEY_BACKEND_EMAIL_VERIFIED_AT] = it
    } ?: remove(UserPreferences.KEY_BACKEND_EMAIL_VERIFIED_AT)
    lastLoginAt?.takeIf { it.isNotBlank() }?.let {
        this[UserPreferences.KEY_BACKEND_LAST_LOGIN_AT] = it
    } ?: remove(UserPreferences.KEY_BACKEND_LAST_LOGIN_AT)
    subscriptionStatus?.takeIf { it.isNotBlank() }?.let {
        this[UserPreferences.KEY_BACKEND_SUBSCRIPTION_STATUS] = it
    } ?: remove(UserPreferences.KEY_BACKEND_SUBSCRIPTION_STATUS)
    // String?.equals is null-safe and returns false for null. A tariff of "Pro" gives PRO whatever
    // the expiry is. A tariff of "free" with a null status and a past proExpiresAt gives FREE.
    val backendActivePro = tariff.equals("pro", ignoreCase = true) ||
        subscriptionStatus.equals("active", ignoreCase = true)
    this[UserPreferences.KEY_SUBSCRIPTION] = when {
        backendActivePro -> "PRO"
        proExpiresAt != null && proExpiresAt > System.currentTimeMillis() -> "PRO"
        else -> "FREE"
    }
    if (proExpiresAt == null) {
        remove(UserPreferences.KEY_PRO_EXPIRES)
    } else {
        this[UserPreferences.KEY_PRO_EXPIRES] = proExpiresAt
    }
    // The account id is always overwritten with the backend id. The account email, unlike the
    // backend email key, is kept rather than removed when the new email is blank.
    this[UserPreferences.KEY_ACCOUNT_ID] = backendUserId
    email?.takeIf { it.isNotBlank() }?.let { this[UserPreferences.KEY_ACCOUNT_EMAIL] = it }
    // The comparison is case-insensitive, so "Google" gives GOOGLE. Any other provider, null
    // included, gives EMAIL.
    this[UserPreferences.KEY_AUTH_METHOD] = if (authProvider?.lowercase() == "google") {
        "GOOGLE"
    } else {
        "EMAIL"
    }
}
