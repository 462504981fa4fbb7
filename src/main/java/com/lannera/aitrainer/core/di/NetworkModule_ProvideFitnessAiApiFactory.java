/*
 * Dagger factory that produces the FitnessAiApi service by handing the injected Retrofit instance
 * to NetworkModule.provideFitnessAiApi.
 */
package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.network.FitnessAiApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFitnessAiApiFactory implements Factory<FitnessAiApi> {
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideFitnessAiApiFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public FitnessAiApi get() {
        // Each get() pulls Retrofit from its provider and calls the module again. Whether both
        // APIs share one Retrofit depends on that provider's scope.
        return provideFitnessAiApi(retrofitProvider.get());
    }

    public static NetworkModule_ProvideFitnessAiApiFactory create(Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideFitnessAiApiFactory(retrofitProvider);
    }

    public static FitnessAiApi provideFitnessAiApi(Retrofit retrofit) {
        // Throws at provision time if the module returns null, rather than letting a null service
        // reach a caller.
        return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFitnessAiApi(retrofit));
    }
}
