package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.UserProfileDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a UserProfileDao, asking the provider for a FinDatabase on every get().
 */
public final class DatabaseModule_ProvideUserProfileDaoFactory implements Factory<UserProfileDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideUserProfileDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public UserProfileDao get() {
        return provideUserProfileDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideUserProfileDaoFactory create(Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideUserProfileDaoFactory(dbProvider);
    }

    public static UserProfileDao provideUserProfileDao(FinDatabase db) {
        // If DatabaseModule returns a null DAO, a NullPointerException is thrown here instead of
        // injecting null.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserProfileDao(db));
    }
}
