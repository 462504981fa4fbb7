/*
 * Supplies MeasurementChartViewModel instances to Dagger from two providers, user preferences and
 * the subscription repository. get() resolves both, preferences first, and passes them to
 * newInstance() for construction. create() only wraps the providers.
 */
package com.lannera.aitrainer.feature.measurements;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementChartViewModel_Factory implements Factory<MeasurementChartViewModel> {
  private final Provider<UserPreferences> prefsProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  public MeasurementChartViewModel_Factory(Provider<UserPreferences> prefsProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
  }

  @Override
  public MeasurementChartViewModel get() {
    // The arguments resolve in constructor order, prefs first; each call to get() asks both
    // providers again.
    return newInstance(prefsProvider.get(), subscriptionRepositoryProvider.get());
  }

  public static MeasurementChartViewModel_Factory create(Provider<UserPreferences> prefsProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    return new MeasurementChartViewModel_Factory(prefsProvider, subscriptionRepositoryProvider);
  }

  public static MeasurementChartViewModel newInstance(UserPreferences prefs,
      SubscriptionRepository subscriptionRepository) {
    return new MeasurementChartViewModel(prefs, subscriptionRepository);
  }
}
