/*
 * Wraps a backend auth API and keeps the resulting session in user preferences, returning
 * Result<Unit> where every returned failure holds an AuthUserMessageException with a user-facing
 * Russian message. Login and registration responses go through persistAuth, which checks the token
 * and user before saving. restoreBackendSession checks a stored token against the profile endpoint
 * and rewrites the session fields. callAuth and callPasswordChange turn HTTP codes and I/O errors
 * into messages and clear the session on 401; any other exception type is not caught. The only
 * shared state is the preferences store, read with first() to get the current token.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AuthDtos
import com.lannera.aitrainer.core.network.FitnessAiApi
import com.lannera.aitrainer.domain.repository.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.time.Instant
import java.time.OffsetDateTime
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A singleton, so every caller shares one instance over the same preferences store.
 */
@Singleton
class BackendAuthRepository @Inject constructor(
    private val api: FitnessAiApi,
    private val prefs: UserPreferences,
) : AuthRepository {

    /**
     * The email is trimmed but the password is sent as typed; success requires persistAuth to save
     * a session, otherwise the call returns a failure.
     */
    override suspend fun loginWithEmail(email: String, password: String): Result<Unit> = callAuth {
        val response = api.login(AuthDtos.LoginRequest(email.trim(), password))
        persistAuth(response, fallbackProvider = "email")
    }

    /**
     * Only asks the backend to send a code and stores nothing; the session is created later by
     * verifyRegistration.
     */
    override suspend fun requestRegistrationCode(email: String): Result<Unit> = callAuth {
        api.requestRegisterCode(AuthDtos.RegisterCodeRequest(email.trim()))
    }

    /**
     * The email and code are trimmed so that stray whitespace from input fields does not break the
     * code match.
     */
    override suspend fun verifyRegistration(email: String, code: String, password: String): Result<Unit> = callAuth {
        val response = api.verifyRegister(
            AuthDtos.RegisterVerifyRequest(email.trim(), code.trim(), password)
        )
        persistAuth(response, fallbackProvider = "email")
    }

    /**
     * Nothing is stored; any response without an exception counts as success.
     */
    override suspend fun forgotPassword(email: String): Result<Unit> = callAuth {
        api.forgotPassword(AuthDtos.ForgotPasswordRequest(email.trim()))
    }

    /**
     * This skips callAuth so that a 401 here reads as an expired session, not as wrong
     * credentials. A missing or blank token clears the session and fails before any network call.
     */
    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
        val token = prefs.getAccessToken().first()
        if (token.isNullOrBlank()) {
            prefs.clearSession()
            return Result.failure(AuthUserMessageException("Сессия истекла. Войдите заново."))
        }
        // The stored token is always sent with a "Bearer " prefix, whatever token type was saved.
        return callPasswordChange {
            api.changePassword(
                "Bearer $token",
                AuthDtos.PasswordChangeRequest(
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                ),
            )
        }
    }

    /**
     * These checks run inside callAuth, so the thrown AuthUserMessageException becomes a failure
     * result. A blank ID token fails without a network call.
     */
    override suspend fun loginWithGoogle(idToken: String): Result<Unit> = callAuth {
        if (!isGoogleConfigured()) {
            throw AuthUserMessageException("Не удалось открыть Google-вход.")
        }
        if (idToken.isBlank()) {
            throw AuthUserMessageException("Не удалось получить Google ID token.")
        }
        val response = api.google(AuthDtos.GoogleAuthRequest(idToken))
        persistAuth(response, fallbackProvider = "google")
    }

    /**
     * Always fails, touching neither preferences nor the API.
     */
    override suspend fun loginDemo(): Result<Unit> =
        Result.failure(AuthUserMessageException("Вход без аккаунта отключён. Войдите через email или Google."))

    /**
     * Starts the code-based registration flow; the account session only appears after
     * verifyRegistration.
     */
    override suspend fun register(email: String, password: String): Result<Unit> =
        requestRegistrationCode(email)

    /**
     * With no stored token this returns success and does nothing, so a signed-out start is not an
     * error. A 401 from the profile call clears the session through callAuth.
     */
    override suspend fun restoreBackendSession(): Result<Unit> {
        val token = prefs.getAccessToken().first()
        if (token.isNullOrBlank()) return Result.success(Unit)
        return callAuth {
            val response = api.me("Bearer $token")
            val user = response.user
            // The top-level subscription takes priority over the one nested in the user.
            val subscription = response.subscription ?: user?.subscription
            // The blocked check comes first: a blocked account clears the session and returns a
            // failure, while a missing user clears the session and still returns success.
            if (user?.isBlocked == true) {
                prefs.clearSession()
                throw AuthUserMessageException("Аккаунт заблокирован. Обратитесь в поддержку.")
            }
            // No usable user from the backend: drop the stored session.
            if (user == null || user.id.isNullOrBlank()) {
                prefs.clearSession()
                return@callAuth
            }
            // The profile response carries no token, so the stored token, type and expiry are
            // written back unchanged and only the profile fields are refreshed; the type defaults
            // to "Bearer" if none was stored.
            prefs.saveBackendSession(
                accessToken = token,
                tokenType = prefs.getTokenType().first() ?: "Bearer",
                expiresIn = prefs.getTokenExpiresIn().first(),
                userId = user.id.orEmpty(),
                email = user.email,
                tariff = user.tariff ?: subscription?.tariff,
                authProvider = user.authProvider,
                isBlocked = user.isBlocked == true,
                emailVerifiedAt = user.emailVerifiedAt,
                lastLoginAt = user.lastLoginAt,
                subscriptionStatus = subscription?.status,
                subscriptionExpiresAt = subscription?.proExpiresAt.parseInstantMillis(),
            )
        }
    }

    /**
     * Local only; the backend is not told.
     */
    override suspend fun logout() {
        prefs.clearSession()
    }

    override fun isLoggedIn(): Flow<Boolean> = prefs.isLoggedIn

    /**
     * Throws instead of returning a Result, so it must run inside callAuth to be turned into a
     * failure.
     */
    private suspend fun persistAuth(response: AuthDtos.AuthResponse, fallbackProvider: String) {
        val accessToken = response.accessToken
        val user = response.user
        val subscription = response.subscription ?: user?.subscription
        // A missing token or user id is reported as a service outage, not as a credential error.
        if (accessToken.isNullOrBlank() || user == null || user.id.isNullOrBlank()) {
            throw AuthUserMessageException("Сервис временно недоступен. Попробуйте позже.")
        }
        if (user.isBlocked == true) {
            throw AuthUserMessageException("Аккаунт заблокирован. Обратитесь в поддержку.")
        }
        // When the backend omits the provider, the flow that was used is recorded, e.g. "google"
        // from loginWithGoogle.
        prefs.saveBackendSession(
            accessToken = accessToken,
            tokenType = response.tokenType ?: "Bearer",
            expiresIn = response.expiresIn,
            userId = user.id.orEmpty(),
            email = user.email,
            tariff = user.tariff ?: subscription?.tariff,
            authProvider = user.authProvider ?: fallbackProvider,
            isBlocked = user.isBlocked == true,
            emailVerifiedAt = user.emailVerifiedAt,
            lastLoginAt = user.lastLoginAt,
            subscriptionStatus = subscription?.status,
            subscriptionExpiresAt = subscription?.proExpiresAt.parseInstantMillis(),
        )
    }

    /**
     * SocketTimeoutException is an IOException, so both catches give the same message; other
     * runtime exceptions propagate to the caller.
     */
    private suspend fun callAuth(block: suspend () -> Unit): Result<Unit> = try {
        block()
        Result.success(Unit)
    } catch (exception: AuthUserMessageException) {
        Result.failure(exception)
    } catch (exception: HttpException) {
        // Only a 401 clears the session; a 403, for example, maps to the blocked message but keeps
        // the stored data.
        if (exception.code() == 401) {
            prefs.clearSession()
        }
        Result.failure(AuthUserMessageException(authErrorMessage(exception.code())))
    } catch (_: SocketTimeoutException) {
        Result.failure(AuthUserMessageException("Сервис временно недоступен. Попробуйте позже."))
    } catch (_: IOException) {
        Result.failure(AuthUserMessageException("Сервис временно недоступен. Попробуйте позже."))
    }

    private suspend fun callPasswordChange(block: suspend () -> Unit): Result<Unit> = try {
        block()
        Result.success(Unit)
    } catch (exception: AuthUserMessageException) {
        Result.failure(exception)
    } catch (exception: HttpException) {
        when (exception.code()) {
            401 -> {
                prefs.clearSession()
                Result.failure(AuthUserMessageException("Сессия истекла. Войдите заново."))
            }
            else -> Result.failure(AuthUserMessageException(passwordChangeErrorMessage(exception)))
        }
    } catch (_: SocketTimeoutException) {
        Result.failure(AuthUserMessageException("Сервис временно недоступен. Попробуйте позже."))
    } catch (_: IOException) {
        Result.failure(AuthUserMessageException("Сервис временно недоступен. Попробуйте позже."))
    }

    /**
     * If the error body cannot be read it becomes empty and falls through to the generic message.
     * The checks run in order, so a body containing new_password_same_as_old gets its own message
     * before the broader 422 new_password rule. Likewise, a 422 whose body mentions
     * current_password, without the _invalid suffix, still maps to the wrong-password message.
     */
    private fun passwordChangeErrorMessage(exception: HttpException): String {
        val body = runCatching { exception.response()?.errorBody()?.string().orEmpty() }.getOrDefault("")
        return when {
            body.contains("current_password_invalid", ignoreCase = true) ->
                "Текущий пароль указан неверно."
            body.contains("password_too_short", ignoreCase = true) ->
                "Новый пароль должен содержать минимум 8 символов."
            body.contains("new_password_same_as_old", ignoreCase = true) ->
                "Новый пароль должен отличаться от текущего."
            exception.code() == 422 && body.contains("current_password", ignoreCase = true) ->
                "Текущий пароль указан неверно."
            exception.code() == 422 && body.contains("new_password", ignoreCase = true) ->
                "Новый пароль должен содержать минимум 8 символов."
            else -> "Сервис временно недоступен. Попробуйте позже."
        }
    }

    /**
     * Used for every callAuth flow, so a 401 is shown as bad credentials even during session
     * restore; a 404 points the user to registration.
     */
    private fun authErrorMessage(code: Int): String = when (code) {
        401 -> "Неверный email или пароль."
        403 -> "Аккаунт заблокирован. Обратитесь в поддержку."
        404 -> "Пользователь с таким email не найден. Проверьте email или создайте новый аккаунт"
        else -> "Сервис временно недоступен. Попробуйте позже."
    }

    private fun isGoogleConfigured(): Boolean =
        "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com".isNotBlank()

    // Accepts plain instants and timestamps with an offset.
    private fun String?.parseInstantMillis(): Long? {
        // Both parse failures give null instead of throwing, so a malformed expiry never blocks
        // saving the session.
        if (isNullOrBlank()) return null
        return runCatching { Instant.parse(this).toEpochMilli() }
            .recoverCatching { OffsetDateTime.parse(this).toInstant().toEpochMilli() }
            .getOrNull()
    }
}
