/*
 * Contributes WorkoutViewModel to two maps keyed by its class: a ViewModel binding to the injected
 * instance, and a boolean marker.
 */
package com.lannera.aitrainer.feature.workout;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WorkoutViewModel_HiltModules {
  private WorkoutViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map entry reuses the existing WorkoutViewModel binding, cast to ViewModel, instead of
     * adding a factory of its own.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WorkoutViewModel.class)
    public abstract ViewModel binds(WorkoutViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WorkoutViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
