/*
 * Retrofit interface for the AI gateway, in which each suspending method sends one HTTP request.
 * Authenticated calls take the ready Authorization and X-Fitness-Subscription header values from
 * the caller. Most calls return untyped maps, while adapt-plan and measurement analysis decode
 * into DTOs.
 */
package com.lannera.aitrainer.core.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Stops Kotlin from writing wildcard types into parameters such as Map<String, Any>, which
 * Retrofit rejects.
 */
@JvmSuppressWildcards
interface AiGatewayApi {
    @GET("health") suspend fun health(): Map<String, Any>
    @GET("api/v1/version") suspend fun version(): Map<String, Any>
    /**
     * The leading slash resolves the path from the host root and drops any path in the base URL,
     * unlike the relative health path. The optional workout headers are left off the request when
     * they are null.
     */
    @POST("/api/v1/ai/workout/analyze")
    suspend fun analyzeWorkout(
        @Header("Authorization") authorization: String,
        @Header("X-Fitness-Subscription") subscription: String,
        @Body body: Map<String, Any>,
        @Header("X-Fitness-Workout-Id") workoutId: String? = null,
        @Header("X-Fitness-Workout-Completed-At") completedAt: String? = null,
    ): Map<String, Any>

    @POST("/api/v1/ai/workout/analyze/confirm")
    suspend fun confirmWorkoutAnalysis(
        @Header("Authorization") authorization: String,
        @Header("X-Fitness-Subscription") subscription: String,
        @Body body: Map<String, String>,
    ): Map<String, Any>

    /**
     * This is the only gateway call whose reply becomes AdaptPlanResponseDto.
     * AdaptPlanResponseDiagnostics works on raw JSON text instead.
     */
    @POST("/api/v1/ai/workout/adapt-plan")
    suspend fun adaptPlan(
        @Header("Authorization") authorization: String,
        @Header("X-Fitness-Subscription") subscription: String,
        @Body body: Map<String, Any>,
    ): AdaptPlanResponseDto

    /**
     * Sends the media part followed by one part per metadata entry, each named by its map key.
     */
    @Multipart
    @POST("api/v1/ai/technique/analyze")
    suspend fun analyzeTechnique(
        @Header("Authorization") authorization: String,
        @Header("X-Fitness-Subscription") subscription: String,
        @Part media: MultipartBody.Part,
        @PartMap metadata: Map<String, RequestBody>,
    ): Map<String, Any>

    @POST("/api/v1/ai/measurements/analyze")
    suspend fun analyzeMeasurements(
        @Header("Authorization") authorization: String,
        @Header("X-Fitness-Subscription") subscription: String,
        @Body body: MeasurementAnalysisDtos.Request,
    ): MeasurementAnalysisDtos.Response
}
