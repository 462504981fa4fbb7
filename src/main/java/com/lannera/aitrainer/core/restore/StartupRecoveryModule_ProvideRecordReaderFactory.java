/*
 * Dagger factory that converts a RestoreEngine into a RecoveryRecordReader via
 * StartupRecoveryModule.provideRecordReader. It sits between the engine factory and
 * StartupRecoveryBarrier_Factory, which consumes the reader.
 */
package com.lannera.aitrainer.core.restore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StartupRecoveryModule_ProvideRecordReaderFactory implements Factory<RecoveryRecordReader> {
    private final Provider<RestoreEngine> engineProvider;

    public StartupRecoveryModule_ProvideRecordReaderFactory(Provider<RestoreEngine> engineProvider) {
        this.engineProvider = engineProvider;
    }

    @Override
    public RecoveryRecordReader get() {
        // Pulling the engine through its provider on each get() means building a reader also
        // triggers engine creation unless the engine binding is scoped.
        return provideRecordReader(engineProvider.get());
    }

    public static StartupRecoveryModule_ProvideRecordReaderFactory create(
            Provider<RestoreEngine> engineProvider) {
        return new StartupRecoveryModule_ProvideRecordReaderFactory(engineProvider);
    }

    public static RecoveryRecordReader provideRecordReader(RestoreEngine engine) {
        // Rejects a null reader from the module with an exception at provision time.
        return Preconditions.checkNotNullFromProvides(StartupRecoveryModule.INSTANCE.provideRecordReader(engine));
    }
}
