/*
 * Registers NavShellViewModel with Hilt through two Dagger modules under the same lazy class key.
 * BindsModule maps that key to the view model as a ViewModel, and KeyModule maps the same key to a
 * constant true flag.
 */
package com.lannera.aitrainer.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NavShellViewModel_HiltModules {
  private NavShellViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NavShellViewModel.class)
    public abstract ViewModel binds(NavShellViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NavShellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
