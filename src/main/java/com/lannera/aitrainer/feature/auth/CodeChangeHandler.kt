/*
 * Function value forwarding each string it receives to AuthViewModel.onCodeChange.
 */
package com.lannera.aitrainer.feature.auth

private class CodeChangeHandler(
    private val receiver: AuthViewModel
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onCodeChange(p1)
    }
}
