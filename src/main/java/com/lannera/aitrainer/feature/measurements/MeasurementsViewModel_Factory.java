/*
 * Supplies MeasurementsViewModel instances to Dagger. It holds providers for the measurement,
 * goals, subscription and AI agent repositories and resolves them on each get() call. Resolution
 * order follows the constructor: measurement, goals, subscription, then AI agent. create() wraps
 * the providers, and newInstance() performs the constructor call that get() delegates to. Nothing
 * is cached, so each get() produces a new view model.
 */
package com.lannera.aitrainer.feature.measurements;

import com.lannera.aitrainer.domain.repository.AiAgentRepository;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.MeasurementRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementsViewModel_Factory implements Factory<MeasurementsViewModel> {
  private final Provider<MeasurementRepository> measurementRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<AiAgentRepository> aiAgentRepositoryProvider;

  public MeasurementsViewModel_Factory(Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<AiAgentRepository> aiAgentRepositoryProvider) {
    this.measurementRepositoryProvider = measurementRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.aiAgentRepositoryProvider = aiAgentRepositoryProvider;
  }

  @Override
  public MeasurementsViewModel get() {
    // The argument positions must line up with the four-parameter MeasurementsViewModel
    // constructor; each provider is asked exactly once per call.
    return newInstance(measurementRepositoryProvider.get(), goalsRepositoryProvider.get(), subscriptionRepositoryProvider.get(), aiAgentRepositoryProvider.get());
  }

  public static MeasurementsViewModel_Factory create(
      Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<AiAgentRepository> aiAgentRepositoryProvider) {
    return new MeasurementsViewModel_Factory(measurementRepositoryProvider, goalsRepositoryProvider, subscriptionRepositoryProvider, aiAgentRepositoryProvider);
  }

  /**
   * Accepts already-resolved repositories, so callers outside injection can construct the view
   * model with the same argument order.
   */
  public static MeasurementsViewModel newInstance(MeasurementRepository measurementRepository,
      GoalsRepository goalsRepository, SubscriptionRepository subscriptionRepository,
      AiAgentRepository aiAgentRepository) {
    return new MeasurementsViewModel(measurementRepository, goalsRepository, subscriptionRepository, aiAgentRepository);
  }
}
