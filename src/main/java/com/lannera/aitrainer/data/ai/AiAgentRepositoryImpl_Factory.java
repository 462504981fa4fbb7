/*
 * Supplies AiAgentRepositoryImpl instances, which need nine collaborators ranging from an Android
 * Context to several domain repositories and gateways. The constructor and create() only store
 * providers and call none of them. Nothing is resolved until get(), which pulls one value from
 * each provider and forwards the values in a fixed order to newInstance and from there to the
 * repository constructor.
 */
package com.lannera.aitrainer.data.ai;

import android.content.Context;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.domain.ai.AiAgentGateway;
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisGateway;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.MeasurementRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiAgentRepositoryImpl_Factory implements Factory<AiAgentRepositoryImpl> {
  /**
   * Each field holds a provider, not a value, so constructing this factory builds none of the nine
   * dependencies; they are requested only when get() runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AiAgentGateway> gatewayProvider;

  private final Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<MeasurementRepository> measurementRepositoryProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<MeasurementAnalysisGateway> measurementAnalysisGatewayProvider;

  public AiAgentRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<AiAgentGateway> gatewayProvider,
      Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<UserPreferences> prefsProvider,
      Provider<MeasurementAnalysisGateway> measurementAnalysisGatewayProvider) {
    this.contextProvider = contextProvider;
    this.gatewayProvider = gatewayProvider;
    this.localAnalyzerProvider = localAnalyzerProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.measurementRepositoryProvider = measurementRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.measurementAnalysisGatewayProvider = measurementAnalysisGatewayProvider;
  }

  @Override
  public AiAgentRepositoryImpl get() {
    // Java evaluates arguments left to right, so the providers are asked in parameter order, from
    // the context through to the measurement analysis gateway. Every call produces a new
    // repository, built from whatever each provider returns at that moment.
    return newInstance(contextProvider.get(), gatewayProvider.get(), localAnalyzerProvider.get(), subscriptionRepositoryProvider.get(), profileRepositoryProvider.get(), goalsRepositoryProvider.get(), measurementRepositoryProvider.get(), prefsProvider.get(), measurementAnalysisGatewayProvider.get());
  }

  /**
   * Has the same effect as the constructor: it stores the nine providers without calling any of
   * them.
   */
  public static AiAgentRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<AiAgentGateway> gatewayProvider,
      Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<UserPreferences> prefsProvider,
      Provider<MeasurementAnalysisGateway> measurementAnalysisGatewayProvider) {
    return new AiAgentRepositoryImpl_Factory(contextProvider, gatewayProvider, localAnalyzerProvider, subscriptionRepositoryProvider, profileRepositoryProvider, goalsRepositoryProvider, measurementRepositoryProvider, prefsProvider, measurementAnalysisGatewayProvider);
  }

  /**
   * Builds the repository from values that are already resolved, so callers that hold the objects
   * can skip the providers. get() delegates here, which keeps construction in one place.
   */
  public static AiAgentRepositoryImpl newInstance(Context context, AiAgentGateway gateway,
      LocalRuleBasedAnalyzer localAnalyzer, SubscriptionRepository subscriptionRepository,
      ProfileRepository profileRepository, GoalsRepository goalsRepository,
      MeasurementRepository measurementRepository, UserPreferences prefs,
      MeasurementAnalysisGateway measurementAnalysisGateway) {
    return new AiAgentRepositoryImpl(context, gateway, localAnalyzer, subscriptionRepository, profileRepository, goalsRepository, measurementRepository, prefs, measurementAnalysisGateway);
  }
}
