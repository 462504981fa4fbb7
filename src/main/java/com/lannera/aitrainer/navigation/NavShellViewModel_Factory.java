/*
 * Builds NavShellViewModel objects for Dagger from two stored providers, one for
 * SubscriptionRepository and one for WorkoutRepository. create() wraps a pair of providers in a
 * new factory, and each get() pulls one repository from each provider and passes them to
 * newInstance, which calls the constructor.
 */
package com.lannera.aitrainer.navigation;

import com.lannera.aitrainer.domain.repository.SubscriptionRepository;
import com.lannera.aitrainer.domain.repository.WorkoutRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NavShellViewModel_Factory implements Factory<NavShellViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<WorkoutRepository> workoutRepositoryProvider;

  public NavShellViewModel_Factory(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.workoutRepositoryProvider = workoutRepositoryProvider;
  }

  @Override
  public NavShellViewModel get() {
    // Both providers are asked again on every call, so whether two view models share a repository
    // depends only on what those providers return.
    return newInstance(subscriptionRepositoryProvider.get(), workoutRepositoryProvider.get());
  }

  public static NavShellViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider) {
    return new NavShellViewModel_Factory(subscriptionRepositoryProvider, workoutRepositoryProvider);
  }

  /**
   * Lets a caller that already holds both repositories build the view model without going through
   * any providers.
   */
  public static NavShellViewModel newInstance(SubscriptionRepository subscriptionRepository,
      WorkoutRepository workoutRepository) {
    return new NavShellViewModel(subscriptionRepository, workoutRepository);
  }
}
