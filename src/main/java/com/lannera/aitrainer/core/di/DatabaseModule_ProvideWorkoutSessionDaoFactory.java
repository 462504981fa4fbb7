package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a WorkoutSessionDao, asking the provider for a FinDatabase on every get().
 */
public final class DatabaseModule_ProvideWorkoutSessionDaoFactory implements Factory<WorkoutSessionDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideWorkoutSessionDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public WorkoutSessionDao get() {
        return provideWorkoutSessionDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideWorkoutSessionDaoFactory create(Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideWorkoutSessionDaoFactory(dbProvider);
    }

    public static WorkoutSessionDao provideWorkoutSessionDao(FinDatabase db) {
        // If DatabaseModule returns a null DAO, a NullPointerException is thrown here instead of
        // injecting null.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWorkoutSessionDao(db));
    }
}
