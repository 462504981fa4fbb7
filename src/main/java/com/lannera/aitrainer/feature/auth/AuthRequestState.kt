/*
 * Closed set of auth request states, where only Error carries data: a message for the user.
 */
package com.lannera.aitrainer.feature.auth

sealed interface AuthRequestState {
    data object Idle : AuthRequestState
    data object Loading : AuthRequestState
    data object Success : AuthRequestState
    data class Error(val userMessage: String) : AuthRequestState
}
