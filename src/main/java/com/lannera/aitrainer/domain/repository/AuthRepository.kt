/*
 * Declares authentication: email, registration-code, Google token and demo logins plus password
 * flows, each a suspend call returning Result<Unit>, with login state observed as a Boolean Flow.
 */
package com.lannera.aitrainer.domain.repository

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    suspend fun register(email: String, password: String): Result<Unit>
    suspend fun requestRegistrationCode(email: String): Result<Unit>
    suspend fun verifyRegistration(email: String, code: String, password: String): Result<Unit>
    suspend fun loginWithEmail(email: String, password: String): Result<Unit>
    suspend fun loginWithGoogle(idToken: String): Result<Unit>
    suspend fun loginDemo(): Result<Unit>
    suspend fun forgotPassword(email: String): Result<Unit>
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>

    fun isLoggedIn(): Flow<Boolean>
    suspend fun restoreBackendSession(): Result<Unit>
    /**
     * logout returns nothing, so callers get no success or failure signal from it.
     */
    suspend fun logout()
}
