package com.lannera.aitrainer.core.di;

import android.content.Context;

import com.lannera.aitrainer.core.database.FinDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the FinDatabase from the application context. The binding is @Singleton, so the component
 * keeps the one instance.
 */
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<FinDatabase> {
    private final Provider<Context> contextProvider;

    public DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public FinDatabase get() {
        return provideDatabase(contextProvider.get());
    }

    public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
        return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
    }

    public static FinDatabase provideDatabase(Context context) {
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
    }
}
