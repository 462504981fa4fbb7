/*
 * Dagger factory that derives the WorkoutHistoryDao from a FinDatabase through DatabaseModule's
 * provider method.
 */
package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideWorkoutHistoryDaoFactory implements Factory<WorkoutHistoryDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideWorkoutHistoryDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public WorkoutHistoryDao get() {
        // The database provider is consulted on every get(), and so is the module call. Repeated
        // calls yield the same DAO only if the module or scope makes them do so.
        return provideWorkoutHistoryDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideWorkoutHistoryDaoFactory create(
            Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideWorkoutHistoryDaoFactory(dbProvider);
    }

    public static WorkoutHistoryDao provideWorkoutHistoryDao(FinDatabase db) {
        // Guards against a null DAO from the module by throwing at the point of provision.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWorkoutHistoryDao(db));
    }
}
