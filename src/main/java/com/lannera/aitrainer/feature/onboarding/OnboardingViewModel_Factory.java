/*
 * Builds OnboardingViewModel instances for Dagger. The factory holds one Provider per dependency,
 * and each get() call pulls a value from every provider and passes them, in constructor order, to
 * newInstance. The static create method wraps the five providers, and newInstance calls the
 * constructor directly, so it can also be used without any providers.
 */
package com.lannera.aitrainer.feature.onboarding;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  /**
   * Each provider field is stored unchanged by the constructor and read only in get().
   */
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<UserPreferences> prefsProvider;

  public OnboardingViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<UserPreferences> prefsProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Providers are read in the same order as the constructor parameters. Every call asks each
    // provider again and returns a new view model, so whether a dependency is shared depends on
    // that provider, and nothing is cached here.
    return newInstance(profileRepositoryProvider.get(), goalsRepositoryProvider.get(), planRepositoryProvider.get(), subscriptionRepositoryProvider.get(), prefsProvider.get());
  }

  /**
   * Equivalent to the constructor; it keeps no state and returns a new factory on each call.
   */
  public static OnboardingViewModel_Factory create(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<UserPreferences> prefsProvider) {
    return new OnboardingViewModel_Factory(profileRepositoryProvider, goalsRepositoryProvider, planRepositoryProvider, subscriptionRepositoryProvider, prefsProvider);
  }

  public static OnboardingViewModel newInstance(ProfileRepository profileRepository,
      GoalsRepository goalsRepository, PlanRepository planRepository,
      SubscriptionRepository subscriptionRepository, UserPreferences prefs) {
    return new OnboardingViewModel(profileRepository, goalsRepository, planRepository, subscriptionRepository, prefs);
  }
}
