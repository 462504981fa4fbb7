/*
 * Builds AppViewModel objects for Dagger from three stored providers, for AuthRepository,
 * FitnessAiApi and UserPreferences. create() wraps the providers in a new factory, and get() pulls
 * one value from each provider and hands them to newInstance, which calls the constructor in that
 * fixed order.
 */
package com.lannera.aitrainer.presentation;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.network.FitnessAiApi;
import com.lannera.aitrainer.domain.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<FitnessAiApi> fitnessAiApiProvider;

  private final Provider<UserPreferences> prefsProvider;

  public AppViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<FitnessAiApi> fitnessAiApiProvider, Provider<UserPreferences> prefsProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.fitnessAiApiProvider = fitnessAiApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppViewModel get() {
    // The providers are asked on every call, so each view model gets whatever objects they return
    // at that moment.
    return newInstance(authRepositoryProvider.get(), fitnessAiApiProvider.get(), prefsProvider.get());
  }

  public static AppViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<FitnessAiApi> fitnessAiApiProvider, Provider<UserPreferences> prefsProvider) {
    return new AppViewModel_Factory(authRepositoryProvider, fitnessAiApiProvider, prefsProvider);
  }

  /**
   * Lets a caller that already holds all three dependencies build the view model directly, with no
   * providers.
   */
  public static AppViewModel newInstance(AuthRepository authRepository, FitnessAiApi fitnessAiApi,
      UserPreferences prefs) {
    return new AppViewModel(authRepository, fitnessAiApi, prefs);
  }
}
