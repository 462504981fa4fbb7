package com.lannera.aitrainer.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Creates the OkHttpClient. It has no inputs; the component keeps the @Singleton instance.
 */
public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
    @Override
    public OkHttpClient get() {
        return provideOkHttp();
    }

    public static NetworkModule_ProvideOkHttpFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static OkHttpClient provideOkHttp() {
        return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp());
    }

    private static final class InstanceHolder {
        static final NetworkModule_ProvideOkHttpFactory INSTANCE = new NetworkModule_ProvideOkHttpFactory();
    }
}
