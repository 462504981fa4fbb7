/*
 * Dagger factory that creates the RestoreEngine by passing a Context and an AndroidRestoreStorage
 * to StartupRecoveryModule.provideEngine. Both providers are resolved only when get() runs. The
 * engine this class produces is the input that StartupRecoveryModule_ProvideRecordReaderFactory
 * turns into a reader.
 */
package com.lannera.aitrainer.core.restore;

import android.content.Context;

import com.lannera.aitrainer.data.export.AndroidRestoreStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StartupRecoveryModule_ProvideEngineFactory implements Factory<RestoreEngine> {
    private final Provider<Context> contextProvider;

    private final Provider<AndroidRestoreStorage> storageProvider;

    public StartupRecoveryModule_ProvideEngineFactory(Provider<Context> contextProvider,
            Provider<AndroidRestoreStorage> storageProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public RestoreEngine get() {
        // Context is resolved before storage, matching the module method's parameter order. A new
        // engine is requested from the module on every call unless scoping caches it.
        return provideEngine(contextProvider.get(), storageProvider.get());
    }

    public static StartupRecoveryModule_ProvideEngineFactory create(
            Provider<Context> contextProvider, Provider<AndroidRestoreStorage> storageProvider) {
        return new StartupRecoveryModule_ProvideEngineFactory(contextProvider, storageProvider);
    }

    public static RestoreEngine provideEngine(Context context, AndroidRestoreStorage storage) {
        // A null engine from the module causes an exception here rather than propagating into the
        // reader and barrier built on top of it.
        return Preconditions.checkNotNullFromProvides(StartupRecoveryModule.INSTANCE.provideEngine(context, storage));
    }
}
