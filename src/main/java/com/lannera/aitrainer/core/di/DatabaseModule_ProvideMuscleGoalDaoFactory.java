/*
 * Dagger factory that obtains a MuscleGoalDao from a FinDatabase by calling DatabaseModule's
 * provider method.
 */
package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.MuscleGoalDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMuscleGoalDaoFactory implements Factory<MuscleGoalDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideMuscleGoalDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public MuscleGoalDao get() {
        // The database is fetched from its provider, and the module method is invoked again on
        // every get(). Any sharing of the DAO comes from the provider's scope, not from this
        // class.
        return provideMuscleGoalDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideMuscleGoalDaoFactory create(Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideMuscleGoalDaoFactory(dbProvider);
    }

    public static MuscleGoalDao provideMuscleGoalDao(FinDatabase db) {
        // checkNotNullFromProvides throws if the module returns null, so a missing DAO fails at
        // injection time rather than at first use.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMuscleGoalDao(db));
    }
}
