/*
 * Builds StartupRecoveryBarrier instances for Dagger from a RecoveryRecordReader supplied through
 * a provider.
 */
package com.lannera.aitrainer.core.restore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartupRecoveryBarrier_Factory implements Factory<StartupRecoveryBarrier> {
    private final Provider<RecoveryRecordReader> readerProvider;

    public StartupRecoveryBarrier_Factory(Provider<RecoveryRecordReader> readerProvider) {
        this.readerProvider = readerProvider;
    }

    @Override
    public StartupRecoveryBarrier get() {
        // The reader is requested anew for every barrier built, so a fresh reader per barrier
        // depends only on the reader's own binding.
        return newInstance(readerProvider.get());
    }

    public static StartupRecoveryBarrier_Factory create(
            Provider<RecoveryRecordReader> readerProvider) {
        return new StartupRecoveryBarrier_Factory(readerProvider);
    }

    /**
     * The only place the barrier's constructor is called. It is static so the barrier can also be
     * built directly from an existing reader.
     */
    public static StartupRecoveryBarrier newInstance(RecoveryRecordReader reader) {
        return new StartupRecoveryBarrier(reader);
    }
}
