package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

object AuthDtos {
    data class LoginRequest(
        val email: String,
        val password: String,
    )

    data class RegisterCodeRequest(
        val email: String,
    )

    data class RegisterVerifyRequest(
        val email: String,
        val code: String,
        val password: String,
    )

    data class GoogleAuthRequest(
        @SerializedName("id_token") val idToken: String,
    )

    data class ForgotPasswordRequest(
        val email: String,
    )

    data class PasswordChangeRequest(
        @SerializedName("current_password") val currentPassword: String,
        @SerializedName("new_password") val newPassword: String,
    )

    /**
     * Every field defaults to null, so absent keys stay null and the caller decides what is
     * required.
     */
    data class AuthResponse(
        @SerializedName("access_token") val accessToken: String? = null,
        @SerializedName("token_type") val tokenType: String? = null,
        @SerializedName("expires_in") val expiresIn: Long? = null,
        val user: User? = null,
        val subscription: Subscription? = null,
    )

    data class MeResponse(
        val user: User? = null,
        val subscription: Subscription? = null,
    )

    data class MessageResponse(
        val message: String? = null,
    )

    data class User(
        val id: String? = null,
        val email: String? = null,
        val tariff: String? = null,
        @SerializedName("auth_provider") val authProvider: String? = null,
        @SerializedName("is_blocked") val isBlocked: Boolean? = null,
        @SerializedName("email_verified_at") val emailVerifiedAt: String? = null,
        @SerializedName("last_login_at") val lastLoginAt: String? = null,
        val subscription: Subscription? = null,
    )

    data class Subscription(
        val tariff: String? = null,
        val status: String? = null,
        @SerializedName("pro_expires_at") val proExpiresAt: String? = null,
    )
}
