/*
 * Registers MeasurementsViewModel with Hilt's ViewModel maps: BindsModule maps the class key to
 * the injected instance as a ViewModel, and KeyModule maps the same LazyClassKey to a constant
 * true marker.
 */
package com.lannera.aitrainer.feature.measurements;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MeasurementsViewModel_HiltModules {
  private MeasurementsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MeasurementsViewModel.class)
    public abstract ViewModel binds(MeasurementsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Takes no inputs and always returns true, so it only signals that this class key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MeasurementsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
