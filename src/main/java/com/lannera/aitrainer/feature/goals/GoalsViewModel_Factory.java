/*
 * Supplies GoalsViewModel objects for Dagger from the goals, plan, profile and workout
 * repositories and the start-adapt coordinator. One provider is held per dependency, and every
 * get() resolves all five in constructor order before passing them to newInstance. The workout
 * repository comes through the WorkoutRepository interface, so the view model receives whatever
 * implementation the component binds.
 */
package com.lannera.aitrainer.feature.goals;

import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.WorkoutRepository;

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
public final class GoalsViewModel_Factory implements Factory<GoalsViewModel> {
  // Providers are kept rather than values, so no repository is created or looked up until get() is
  // called.
  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<WorkoutRepository> workoutRepositoryProvider;

  private final Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider;

  public GoalsViewModel_Factory(Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider) {
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.workoutRepositoryProvider = workoutRepositoryProvider;
    this.startAdaptCoordinatorProvider = startAdaptCoordinatorProvider;
  }

  @Override
  public GoalsViewModel get() {
    // Builds a new GoalsViewModel on every call with whatever each provider returns at that
    // moment; if one provider throws, the later ones are never asked and no view model is made.
    return newInstance(goalsRepositoryProvider.get(), planRepositoryProvider.get(), profileRepositoryProvider.get(), workoutRepositoryProvider.get(), startAdaptCoordinatorProvider.get());
  }

  public static GoalsViewModel_Factory create(Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider) {
    return new GoalsViewModel_Factory(goalsRepositoryProvider, planRepositoryProvider, profileRepositoryProvider, workoutRepositoryProvider, startAdaptCoordinatorProvider);
  }

  // Builds the view model without Dagger when all five dependencies already exist.
  public static GoalsViewModel newInstance(GoalsRepository goalsRepository,
      PlanRepository planRepository, ProfileRepository profileRepository,
      WorkoutRepository workoutRepository,
      WorkoutStartAdaptCoordinator startAdaptCoordinator) {
    return new GoalsViewModel(goalsRepository, planRepository, profileRepository, workoutRepository, startAdaptCoordinator);
  }
}
