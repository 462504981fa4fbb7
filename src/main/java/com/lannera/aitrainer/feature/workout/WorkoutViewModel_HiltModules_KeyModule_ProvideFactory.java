/*
 * Stateless factory for the true marker that KeyModule contributes for WorkoutViewModel; get and
 * provide both delegate to KeyModule.provide.
 */
package com.lannera.aitrainer.feature.workout;

import dagger.internal.Factory;

public final class WorkoutViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the one shared instance, created the first time InstanceHolder is touched.
   */
  public static WorkoutViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WorkoutViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WorkoutViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WorkoutViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
