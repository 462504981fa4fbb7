/*
 * Supplies SettingsViewModel to Dagger from the subscription, history and auth repositories, the
 * preferences store and a DriveConnection. The providers are captured by the constructor or by
 * create. get() resolves all five in turn and forwards them through newInstance to the view
 * model's constructor, so each call produces a new SettingsViewModel.
 */
package com.lannera.aitrainer.feature.profile;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.data.export.DriveConnection;
import com.lannera.aitrainer.domain.repository.AuthRepository;
import com.lannera.aitrainer.domain.repository.HistoryRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Each provider field is set once in the constructor and read only by get().
   */
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<DriveConnection> driveConnectionProvider;

  public SettingsViewModel_Factory(Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<UserPreferences> prefsProvider,
      Provider<DriveConnection> driveConnectionProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.driveConnectionProvider = driveConnectionProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Nothing is cached between calls. Whether the repositories or the DriveConnection are shared
    // between view models rests with the providers, not with this factory.
    return newInstance(subscriptionRepositoryProvider.get(), historyRepositoryProvider.get(), authRepositoryProvider.get(), prefsProvider.get(), driveConnectionProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<UserPreferences> prefsProvider,
      Provider<DriveConnection> driveConnectionProvider) {
    return new SettingsViewModel_Factory(subscriptionRepositoryProvider, historyRepositoryProvider, authRepositoryProvider, prefsProvider, driveConnectionProvider);
  }

  /**
   * Builds the view model straight from ready instances, passing them in the order subscription,
   * history, auth, prefs, drive connection.
   */
  public static SettingsViewModel newInstance(SubscriptionRepository subscriptionRepository,
      HistoryRepository historyRepository, AuthRepository authRepository, UserPreferences prefs,
      DriveConnection driveConnection) {
    return new SettingsViewModel(subscriptionRepository, historyRepository, authRepository, prefs, driveConnection);
  }
}
