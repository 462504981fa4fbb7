/*
 * Builds TechniqueAiViewModel instances for Dagger. It holds one Provider for each constructor
 * dependency and draws a value from every one of them whenever get() runs. Construction is
 * funnelled through newInstance, which is the single place the constructor is called. create()
 * only wraps the three providers and resolves nothing until get() is invoked.
 */
package com.lannera.aitrainer.core.design;

import com.lannera.aitrainer.domain.ai.AiGateway;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each field is a Provider rather than a value, so resolution is deferred until a view model is
 * actually requested.
 */
public final class TechniqueAiViewModel_Factory implements Factory<TechniqueAiViewModel> {
    private final Provider<AiGateway> aiGatewayProvider;

    private final Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider;

    private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

    public TechniqueAiViewModel_Factory(Provider<AiGateway> aiGatewayProvider,
                                        Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider,
                                        Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
        this.aiGatewayProvider = aiGatewayProvider;
        this.techniqueHistoryRepositoryProvider = techniqueHistoryRepositoryProvider;
        this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    }

    @Override
    public TechniqueAiViewModel get() {
        // All three providers are queried on every call, in constructor-parameter order. Whether
        // the gateway and repositories are shared or freshly built therefore depends on how each
        // provider is scoped, not on this factory.
        return newInstance(aiGatewayProvider.get(), techniqueHistoryRepositoryProvider.get(), subscriptionRepositoryProvider.get());
    }

    public static TechniqueAiViewModel_Factory create(Provider<AiGateway> aiGatewayProvider,
                                                      Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider,
                                                      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
        return new TechniqueAiViewModel_Factory(aiGatewayProvider, techniqueHistoryRepositoryProvider, subscriptionRepositoryProvider);
    }

    /**
     * Static, so callers that already hold the three dependencies can build the view model without
     * creating a factory object.
     */
    public static TechniqueAiViewModel newInstance(AiGateway aiGateway,
                                                   TechniqueHistoryRepository techniqueHistoryRepository,
                                                   SubscriptionRepository subscriptionRepository) {
        return new TechniqueAiViewModel(aiGateway, techniqueHistoryRepository, subscriptionRepository);
    }
}
