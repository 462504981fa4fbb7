/*
 * Supplies HomeViewModel instances to Dagger. It holds eight providers covering profile,
 * subscription, history, plan, goals, workout and energy reserve data, plus user preferences.
 * create() builds the factory from those providers. get() resolves all eight in a fixed order and
 * hands them to newInstance(), which calls the HomeViewModel constructor. Apart from the final
 * provider fields set in the constructor, the factory keeps no state, so it can be reused for any
 * number of get() calls.
 */
package com.lannera.aitrainer.feature.home;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.data.energy.EnergyReserveRepository;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.HistoryRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;
import com.lannera.aitrainer.domain.repository.WorkoutRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() call pulls a value from all eight providers before construction, so any provider
 * that fails or throws stops the view model from being built at all.
 */
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<WorkoutRepository> workoutRepositoryProvider;

  private final Provider<EnergyReserveRepository> energyReserveRepositoryProvider;

  /**
   * Unlike the repository fields, this provider is named for its role as prefs, and it sits last
   * in the constructor, create() and newInstance() alike.
   */
  private final Provider<UserPreferences> prefsProvider;

  public HomeViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<EnergyReserveRepository> energyReserveRepositoryProvider,
      Provider<UserPreferences> prefsProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.workoutRepositoryProvider = workoutRepositoryProvider;
    this.energyReserveRepositoryProvider = energyReserveRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public HomeViewModel get() {
    // The order here must match the eight-parameter HomeViewModel constructor; swapping two
    // same-shaped repository arguments would still fail to compile only if their types differ, so
    // the order is the guard.
    return newInstance(profileRepositoryProvider.get(), subscriptionRepositoryProvider.get(), historyRepositoryProvider.get(), planRepositoryProvider.get(), goalsRepositoryProvider.get(), workoutRepositoryProvider.get(), energyReserveRepositoryProvider.get(), prefsProvider.get());
  }

  /**
   * Static factory method that mirrors the constructor's parameter order; it keeps the providers
   * unresolved.
   */
  public static HomeViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<EnergyReserveRepository> energyReserveRepositoryProvider,
      Provider<UserPreferences> prefsProvider) {
    return new HomeViewModel_Factory(profileRepositoryProvider, subscriptionRepositoryProvider, historyRepositoryProvider, planRepositoryProvider, goalsRepositoryProvider, workoutRepositoryProvider, energyReserveRepositoryProvider, prefsProvider);
  }

  /**
   * Direct construction path used by get() and usable with already-resolved dependencies; the
   * energy reserve repository and preferences come from packages other than the domain
   * repositories.
   */
  public static HomeViewModel newInstance(ProfileRepository profileRepository,
      SubscriptionRepository subscriptionRepository, HistoryRepository historyRepository,
      PlanRepository planRepository, GoalsRepository goalsRepository,
      WorkoutRepository workoutRepository, EnergyReserveRepository energyReserveRepository,
      UserPreferences prefs) {
    return new HomeViewModel(profileRepository, subscriptionRepository, historyRepository, planRepository, goalsRepository, workoutRepository, energyReserveRepository, prefs);
  }
}
