/*
 * Dagger factory that yields the TechniqueAnalysisDao by passing the FinDatabase from its provider
 * to DatabaseModule.provideTechniqueAnalysisDao.
 */
package com.lannera.aitrainer.core.di;

import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.TechniqueAnalysisDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideTechniqueAnalysisDaoFactory implements Factory<TechniqueAnalysisDao> {
    private final Provider<FinDatabase> dbProvider;

    public DatabaseModule_ProvideTechniqueAnalysisDaoFactory(Provider<FinDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public TechniqueAnalysisDao get() {
        // Resolves the database lazily on each call rather than at construction, so building this
        // factory never opens or touches the database.
        return provideTechniqueAnalysisDao(dbProvider.get());
    }

    public static DatabaseModule_ProvideTechniqueAnalysisDaoFactory create(
            Provider<FinDatabase> dbProvider) {
        return new DatabaseModule_ProvideTechniqueAnalysisDaoFactory(dbProvider);
    }

    public static TechniqueAnalysisDao provideTechniqueAnalysisDao(FinDatabase db) {
        // A null result from the module method is rejected here with an exception instead of being
        // injected into a consumer.
        return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTechniqueAnalysisDao(db));
    }
}
