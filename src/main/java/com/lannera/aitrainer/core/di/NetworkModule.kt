package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.BuildConfig
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.core.network.FitnessAiApi
import com.lannera.aitrainer.core.network.FitnessAiDiagnosticsInterceptor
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
        .addInterceptor(FitnessAiDiagnosticsInterceptor())
        .build()

    /**
     * Retrofit requires the base URL to end with "/". Both APIs share this client, so the timeouts
     * apply to every call. The system property "fintrainer.api.base.url" overrides the built-in
     * base URL, e.g. to point a run at a local server.
     */
    @Provides @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("fintrainer.api.base.url", BuildConfig.API_BASE_URL))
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
