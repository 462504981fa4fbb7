/*
 * Supplies WorkoutStartAdaptCoordinator objects for Dagger from a single WorkoutSessionDao
 * provider. The provider is resolved in get() and passed through newInstance to the constructor.
 */
package com.lannera.aitrainer.data.workout;

import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao;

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
public final class WorkoutStartAdaptCoordinator_Factory implements Factory<WorkoutStartAdaptCoordinator> {
  private final Provider<WorkoutSessionDao> sessionsProvider;

  public WorkoutStartAdaptCoordinator_Factory(Provider<WorkoutSessionDao> sessionsProvider) {
    this.sessionsProvider = sessionsProvider;
  }

  @Override
  public WorkoutStartAdaptCoordinator get() {
    // The DAO is fetched again on every call and a new coordinator is built each time; the factory
    // holds no instance between calls.
    return newInstance(sessionsProvider.get());
  }

  public static WorkoutStartAdaptCoordinator_Factory create(
      Provider<WorkoutSessionDao> sessionsProvider) {
    return new WorkoutStartAdaptCoordinator_Factory(sessionsProvider);
  }

  public static WorkoutStartAdaptCoordinator newInstance(WorkoutSessionDao sessions) {
    return new WorkoutStartAdaptCoordinator(sessions);
  }
}
