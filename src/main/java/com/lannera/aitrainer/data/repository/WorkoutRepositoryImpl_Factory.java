/*
 * Builds WorkoutRepositoryImpl objects for Dagger from ten dependencies, ranging from the workout
 * session DAO and user preferences to several domain repositories, the workout analysis service
 * and the start-adapt coordinator. The constructor or create stores one Provider per dependency.
 * Each get() then pulls one value from every provider and hands them to newInstance, which calls
 * the repository constructor. The factory keeps no repository of its own, so whether callers share
 * one instance depends on how the component scopes this binding.
 */
package com.lannera.aitrainer.data.repository;

import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao;
import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.data.energy.EnergyReserveRepository;
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator;
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.HealthRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class WorkoutRepositoryImpl_Factory implements Factory<WorkoutRepositoryImpl> {
  // Providers are held instead of values, so no dependency is resolved until get() runs; all ten
  // fields are final and set only by the constructor.
  private final Provider<WorkoutSessionDao> sessionDaoProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<HealthRepository> healthRepositoryProvider;

  private final Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<EnergyReserveRepository> energyReserveRepositoryProvider;

  // GoalsViewModel_Factory also asks for this coordinator type; the repository and the view model
  // get one shared coordinator only if the component scopes that binding.
  private final Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider;

  // Takes the providers in the order of the repository constructor's parameters; nothing is
  // null-checked here, so a null provider fails only when get() dereferences it.
  public WorkoutRepositoryImpl_Factory(Provider<WorkoutSessionDao> sessionDaoProvider,
      Provider<UserPreferences> prefsProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HealthRepository> healthRepositoryProvider,
      Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<EnergyReserveRepository> energyReserveRepositoryProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider) {
    this.sessionDaoProvider = sessionDaoProvider;
    this.prefsProvider = prefsProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.healthRepositoryProvider = healthRepositoryProvider;
    this.workoutAnalysisServiceProvider = workoutAnalysisServiceProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.energyReserveRepositoryProvider = energyReserveRepositoryProvider;
    this.startAdaptCoordinatorProvider = startAdaptCoordinatorProvider;
  }

  @Override
  public WorkoutRepositoryImpl get() {
    // Calls every provider's get() once, left to right, on each call, so two calls build two
    // repositories from whatever the providers return at that moment; a provider that throws stops
    // the build before the repository constructor runs.
    return newInstance(sessionDaoProvider.get(), prefsProvider.get(), profileRepositoryProvider.get(), goalsRepositoryProvider.get(), subscriptionRepositoryProvider.get(), healthRepositoryProvider.get(), workoutAnalysisServiceProvider.get(), planRepositoryProvider.get(), energyReserveRepositoryProvider.get(), startAdaptCoordinatorProvider.get());
  }

  // Static counterpart of the constructor; it adds no checks and no caching.
  public static WorkoutRepositoryImpl_Factory create(
      Provider<WorkoutSessionDao> sessionDaoProvider, Provider<UserPreferences> prefsProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<HealthRepository> healthRepositoryProvider,
      Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<EnergyReserveRepository> energyReserveRepositoryProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider) {
    return new WorkoutRepositoryImpl_Factory(sessionDaoProvider, prefsProvider, profileRepositoryProvider, goalsRepositoryProvider, subscriptionRepositoryProvider, healthRepositoryProvider, workoutAnalysisServiceProvider, planRepositoryProvider, energyReserveRepositoryProvider, startAdaptCoordinatorProvider);
  }

  // Builds the repository straight from ready values with no providers involved, for callers that
  // already hold every dependency.
  public static WorkoutRepositoryImpl newInstance(WorkoutSessionDao sessionDao,
      UserPreferences prefs, ProfileRepository profileRepository, GoalsRepository goalsRepository,
      SubscriptionRepository subscriptionRepository, HealthRepository healthRepository,
      WorkoutAnalysisService workoutAnalysisService, PlanRepository planRepository,
      EnergyReserveRepository energyReserveRepository,
      WorkoutStartAdaptCoordinator startAdaptCoordinator) {
    return new WorkoutRepositoryImpl(sessionDao, prefs, profileRepository, goalsRepository, subscriptionRepository, healthRepository, workoutAnalysisService, planRepository, energyReserveRepository, startAdaptCoordinator);
  }
}
