/*
 * Holds the sign-in screen's input and request state as an immutable value and derives loading and
 * validity flags from it.
 */
package com.lannera.aitrainer.feature.auth

import com.lannera.aitrainer.BuildConfig

data class AuthUiState(
    val email: String = "",
    val password: String = "",
    val code: String = "",
    val showEmailForm: Boolean = false,
    val mode: AuthMode = AuthMode.LOGIN,
    val requestState: AuthRequestState = AuthRequestState.Idle,
    val registrationCodeRequested: Boolean = false,
    val messageRes: Int? = null,
    val error: String? = null,
    val googleAvailable: Boolean = BuildConfig.GOOGLE_WEB_CLIENT_ID.isNotBlank()
) {
    val loading: Boolean
        get() = requestState is AuthRequestState.Loading
    val canLogin: Boolean
        get() = email.contains("@") &&
            email.substringAfter("@", "").contains(".") &&
            password.length >= 6
    val canRequestCode: Boolean
        get() = email.contains("@") &&
            email.substringAfter("@", "").contains(".")
    /**
     * Also requires four or more code characters after trimming.
     */
    val canVerifyRegistration: Boolean
        get() = canLogin && code.trim().length >= 4
}
