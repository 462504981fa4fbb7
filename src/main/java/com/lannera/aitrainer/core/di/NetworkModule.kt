package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.core.network.FitnessAiApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Used for both the read and write timeouts, so slow responses and large uploads get 120 s before
 * OkHttp fails the call. Connecting is capped separately at 30 s.
 */
const val NETWORK_RESPONSE_TIMEOUT_SECONDS = 120L

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides @Singleton
    fun provideOkHttp(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(NETWORK_RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(NETWORK_RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit requires the base URL to end with "/". Both APIs share this client, so the timeouts
     * apply to every call.
     */
    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl("https://api.trainer-backend.example/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Provides @Singleton
    fun provideAiGatewayApi(retrofit: Retrofit): AiGatewayApi =
        retrofit.create(AiGatewayApi::class.java)

    @Provides @Singleton
    fun provideFitnessAiApi(retrofit: Retrofit): FitnessAiApi =
        retrofit.create(FitnessAiApi::class.java)
}
