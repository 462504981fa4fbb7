/*
 * Dagger factory that creates the AiGatewayApi service from a Retrofit instance using
 * NetworkModule's provider method.
 */
package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.network.AiGatewayApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAiGatewayApiFactory implements Factory<AiGatewayApi> {
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideAiGatewayApiFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public AiGatewayApi get() {
        // Retrofit is resolved only when an AiGatewayApi is requested, and NetworkModule is asked
        // for a new service object on each call.
        return provideAiGatewayApi(retrofitProvider.get());
    }

    public static NetworkModule_ProvideAiGatewayApiFactory create(
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideAiGatewayApiFactory(retrofitProvider);
    }

    public static AiGatewayApi provideAiGatewayApi(Retrofit retrofit) {
        // checkNotNullFromProvides turns a null from the module into an immediate exception, so
        // consumers never receive a null API.
        return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAiGatewayApi(retrofit));
    }
}
