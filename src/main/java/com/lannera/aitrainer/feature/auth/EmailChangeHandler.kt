/*
 * Forwards each string it is invoked with to AuthViewModel.onEmailChange.
 */
package com.lannera.aitrainer.feature.auth

private class EmailChangeHandler(
    private val receiver: AuthViewModel
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onEmailChange(p1)
    }
}
