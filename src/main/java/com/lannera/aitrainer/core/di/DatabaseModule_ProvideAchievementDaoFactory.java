package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.AchievementDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a AchievementDao, asking the provider for a FinDatabase on every get().
 */
public final class DatabaseModule_ProvideAchievementDaoFactory implements Factory<AchievementDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideAchievementDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public AchievementDao get() {
        return provideAchievementDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideAchievementDaoFactory create(Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideAchievementDaoFactory(dbProvider);
    }

    public static AchievementDao provideAchievementDao(FinDatabase db) {
        // If DatabaseModule returns a null DAO, a NullPointerException is thrown here instead of
        // injecting null.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAchievementDao(db));
    }
}
