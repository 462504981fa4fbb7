/*
 * Keeps sign-in state in UserPreferences, with no remote calls in the code shown. Email sign-in,
 * and both registration calls that go through it, validate the input and then store the auth
 * method and a logged-in flag. isLoggedIn reflects that flag, and logout clears it. The other
 * requests only check their input and report success or failure.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.repository.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class MockAuthRepository @Inject constructor(
    private val prefs: UserPreferences,
) : AuthRepository {

    override suspend fun loginWithEmail(email: String, password: String): Result<Unit> {
        // A blank email or a password shorter than 4 characters fails, so "abc" is rejected and
        // "abcd" is accepted; on failure nothing is written to prefs.
        if (email.isBlank() || password.length < 4) {
            return Result.failure(IllegalArgumentException("Invalid credentials"))
        }
        prefs.setAuthMethod(AuthMethod.EMAIL)
        prefs.setLoggedIn(true)
        return Result.success(Unit)
    }

    override suspend fun loginWithGoogle(idToken: String): Result<Unit> {
        prefs.setAuthMethod(AuthMethod.GOOGLE)
        prefs.setLoggedIn(true)
        return Result.success(Unit)
    }

    override suspend fun loginDemo(): Result<Unit> =
        Result.failure(IllegalStateException("Accountless sign-in is disabled"))

    /**
     * Registering means signing in, under the same 4-character rule, so a successful registration
     * leaves the user logged in with AuthMethod.EMAIL.
     */
    override suspend fun register(email: String, password: String): Result<Unit> =
        loginWithEmail(email, password)

    override suspend fun requestRegistrationCode(email: String): Result<Unit> {
        if (email.isBlank()) {
            return Result.failure(IllegalArgumentException("Invalid email"))
        }
        return Result.success(Unit)
    }

    /**
     * Goes through register, so success depends only on the email and password checks and ends
     * signed in.
     */
    override suspend fun verifyRegistration(email: String, code: String, password: String): Result<Unit> =
        register(email, password)

    override suspend fun forgotPassword(email: String): Result<Unit> {
        if (email.isBlank()) {
            return Result.failure(IllegalArgumentException("Invalid email"))
        }
        return Result.success(Unit)
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
        // New passwords need at least 8 characters, a stricter limit than sign-in uses, so a
        // 7-character new password fails even though it could log in; nothing is stored either
        // way.
        if (currentPassword.isBlank() || newPassword.length < 8) {
            return Result.failure(IllegalArgumentException("Invalid password"))
        }
        return Result.success(Unit)
    }
    override suspend fun restoreBackendSession(): Result<Unit> = Result.success(Unit)
    /**
     * Clearing the session through prefs is what makes isLoggedIn stop reporting true.
     */
    override suspend fun logout() {
        prefs.clearSession()
    }

    override fun isLoggedIn(): Flow<Boolean> = prefs.isLoggedIn
}
