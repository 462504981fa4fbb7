/*
 * Retrofit interface for account and payment calls: login, email-code registration, Google
 * sign-in, profile lookup, password reset and change, and payment products, creation and status.
 * Calls that need a session take the full Authorization header value from the caller. Auth calls
 * decode into AuthDtos types, while payment calls return raw Gson trees.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface FitnessAiApi {
    @GET("health") suspend fun health(): Map<String, Any>
    @GET("api/v1/version") suspend fun version(): Map<String, Any>
    @POST("api/v1/auth/login") suspend fun login(@Body body: AuthDtos.LoginRequest): AuthDtos.AuthResponse
    /**
     * Only starts registration; the account and AuthResponse come from verifyRegister.
     */
    @POST("api/v1/auth/register/request-code") suspend fun requestRegisterCode(@Body body: AuthDtos.RegisterCodeRequest): AuthDtos.MessageResponse
    @POST("api/v1/auth/register/verify") suspend fun verifyRegister(@Body body: AuthDtos.RegisterVerifyRequest): AuthDtos.AuthResponse
    @POST("api/v1/auth/google") suspend fun google(@Body body: AuthDtos.GoogleAuthRequest): AuthDtos.AuthResponse
    @GET("api/v1/auth/me") suspend fun me(@Header("Authorization") authorization: String): AuthDtos.MeResponse
    @POST("api/v1/auth/password/forgot") suspend fun forgotPassword(@Body body: AuthDtos.ForgotPasswordRequest): AuthDtos.MessageResponse
    @POST("api/v1/auth/password/change") suspend fun changePassword(@Header("Authorization") authorization: String, @Body body: AuthDtos.PasswordChangeRequest): AuthDtos.MessageResponse
    /**
     * Returned as a JsonElement, so no shape is checked here and callers must read the tree
     * themselves.
     */
    @GET("api/v1/payments/products") suspend fun paymentProducts(): JsonElement
    @POST("api/v1/payments/create") suspend fun createPayment(@Header("Authorization") authorization: String, @Body body: PaymentDtos.CreatePaymentRequest): JsonElement
    /**
     * paymentId fills the {payment_id} path segment of the request URL.
     */
    @GET("api/v1/payments/{payment_id}") suspend fun paymentStatus(@Header("Authorization") authorization: String, @Path("payment_id") paymentId: String): JsonElement
}
