/*
 * Supplies HistoryViewModel instances to Dagger. It keeps one Provider for each of five
 * repositories and asks them for values only when get() runs. create() wraps a set of providers in
 * a new factory. get() resolves each provider and passes the results to newInstance(), which calls
 * the HistoryViewModel constructor. The only state is the five final provider references set once
 * in the constructor.
 */
package com.lannera.aitrainer.feature.history;

import com.lannera.aitrainer.domain.repository.AchievementRepository;
import com.lannera.aitrainer.domain.repository.HistoryRepository;
import com.lannera.aitrainer.domain.repository.MeasurementRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Storing Providers instead of instances defers resolution to each get() call; whether repeated
 * calls receive the same repository object depends on how each provider is scoped, not on this
 * class.
 */
public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<MeasurementRepository> measurementRepositoryProvider;

  private final Provider<AchievementRepository> achievementRepositoryProvider;

  private final Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  public HistoryViewModel_Factory(Provider<HistoryRepository> historyRepositoryProvider,
      Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.measurementRepositoryProvider = measurementRepositoryProvider;
    this.achievementRepositoryProvider = achievementRepositoryProvider;
    this.techniqueHistoryRepositoryProvider = techniqueHistoryRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Argument order must match the HistoryViewModel constructor exactly, since several parameters
    // are distinct repository types only by declaration; the provider calls run left to right,
    // history first and subscription last.
    return newInstance(historyRepositoryProvider.get(), measurementRepositoryProvider.get(), achievementRepositoryProvider.get(), techniqueHistoryRepositoryProvider.get(), subscriptionRepositoryProvider.get());
  }

  /**
   * Static creation path that leaves resolution to get(); it performs no checks on the providers
   * passed in.
   */
  public static HistoryViewModel_Factory create(
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<MeasurementRepository> measurementRepositoryProvider,
      Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<TechniqueHistoryRepository> techniqueHistoryRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    return new HistoryViewModel_Factory(historyRepositoryProvider, measurementRepositoryProvider, achievementRepositoryProvider, techniqueHistoryRepositoryProvider, subscriptionRepositoryProvider);
  }

  /**
   * Lets callers that already hold resolved repositories build the view model directly, and keeps
   * the single constructor call that get() also relies on.
   */
  public static HistoryViewModel newInstance(HistoryRepository historyRepository,
      MeasurementRepository measurementRepository, AchievementRepository achievementRepository,
      TechniqueHistoryRepository techniqueHistoryRepository,
      SubscriptionRepository subscriptionRepository) {
    return new HistoryViewModel(historyRepository, measurementRepository, achievementRepository, techniqueHistoryRepository, subscriptionRepository);
  }
}
