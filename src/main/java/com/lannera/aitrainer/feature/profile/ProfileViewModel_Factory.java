/*
 * Builds ProfileViewModel from four repositories (profile, subscription, auth and plan), the
 * preferences store and a ProfileTrainingEditor. The editor is obtained through its own Provider,
 * like every other dependency. get() resolves all six providers in constructor order and passes
 * the results to newInstance, which calls the view model constructor.
 */
package com.lannera.aitrainer.feature.profile;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.domain.repository.AuthRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  /**
   * Source of the training editor handed to the view model; each get() on this factory calls it
   * once.
   */
  private final Provider<ProfileTrainingEditor> trainingEditorProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<UserPreferences> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<ProfileTrainingEditor> trainingEditorProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.trainingEditorProvider = trainingEditorProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Calls the six providers left to right, so any dependency that fails to resolve stops
    // creation before the constructor runs. A new ProfileViewModel is returned on every call.
    return newInstance(profileRepositoryProvider.get(), subscriptionRepositoryProvider.get(), prefsProvider.get(), authRepositoryProvider.get(), planRepositoryProvider.get(), trainingEditorProvider.get());
  }

  /**
   * Static counterpart of the constructor; it returns a new factory each time and does not
   * validate its arguments.
   */
  public static ProfileViewModel_Factory create(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<UserPreferences> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<ProfileTrainingEditor> trainingEditorProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, subscriptionRepositoryProvider, prefsProvider, authRepositoryProvider, planRepositoryProvider, trainingEditorProvider);
  }

  /**
   * The parameter order here, not the field order, decides the constructor call; prefs sits third,
   * between subscription and auth.
   */
  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      SubscriptionRepository subscriptionRepository, UserPreferences prefs,
      AuthRepository authRepository, PlanRepository planRepository,
      ProfileTrainingEditor trainingEditor) {
    return new ProfileViewModel(profileRepository, subscriptionRepository, prefs, authRepository, planRepository, trainingEditor);
  }
}
