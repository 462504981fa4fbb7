/*
 * Adds ExportBackupViewModel to two Dagger map multibindings under a lazy class key. KeyModule's
 * provide returns a constant true for that key, while BindsModule's abstract binds maps the same
 * key to the view model upcast to ViewModel.
 */
package com.lannera.aitrainer.feature.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ExportBackupViewModel_HiltModules {
  private ExportBackupViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ExportBackupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ExportBackupViewModel.class)
    public abstract ViewModel binds(ExportBackupViewModel vm);
  }
}
