/*
 * Function value that passes each string it receives to AuthViewModel.onPasswordChange.
 */
package com.lannera.aitrainer.feature.auth

private class PasswordChangeHandler(
    private val receiver: AuthViewModel
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onPasswordChange(p1)
    }
}
