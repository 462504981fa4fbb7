/*
 * Registers MeasurementChartViewModel in Hilt's ViewModel map bindings. BindsModule maps the class
 * key to the injected view model, and KeyModule maps the same LazyClassKey to a true marker.
 */
package com.lannera.aitrainer.feature.measurements;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MeasurementChartViewModel_HiltModules {
  private MeasurementChartViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MeasurementChartViewModel.class)
    public abstract ViewModel binds(MeasurementChartViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant, so every lookup of this key yields true regardless of any injected
     * state.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MeasurementChartViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
