/*
 * Creates ProfileTrainingEditor from a profile repository, a plan repository and a
 * WorkoutStartAdaptCoordinator. The providers are stored by the constructor or by create. Each
 * get() resolves all three afresh and forwards them through newInstance to the editor's
 * constructor.
 */
package com.lannera.aitrainer.feature.profile;

import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileTrainingEditor_Factory implements Factory<ProfileTrainingEditor> {
  private final Provider<ProfileRepository> profilesProvider;

  private final Provider<PlanRepository> plansProvider;

  private final Provider<WorkoutStartAdaptCoordinator> coordinatorProvider;

  public ProfileTrainingEditor_Factory(Provider<ProfileRepository> profilesProvider,
      Provider<PlanRepository> plansProvider,
      Provider<WorkoutStartAdaptCoordinator> coordinatorProvider) {
    this.profilesProvider = profilesProvider;
    this.plansProvider = plansProvider;
    this.coordinatorProvider = coordinatorProvider;
  }

  @Override
  public ProfileTrainingEditor get() {
    // Every call builds a new editor. This factory holds only providers, so repeated calls never
    // return the same object.
    return newInstance(profilesProvider.get(), plansProvider.get(), coordinatorProvider.get());
  }

  public static ProfileTrainingEditor_Factory create(Provider<ProfileRepository> profilesProvider,
      Provider<PlanRepository> plansProvider,
      Provider<WorkoutStartAdaptCoordinator> coordinatorProvider) {
    return new ProfileTrainingEditor_Factory(profilesProvider, plansProvider, coordinatorProvider);
  }

  /**
   * Usable without providers when the three dependencies are already built.
   */
  public static ProfileTrainingEditor newInstance(ProfileRepository profiles,
      PlanRepository plans, WorkoutStartAdaptCoordinator coordinator) {
    return new ProfileTrainingEditor(profiles, plans, coordinator);
  }
}
