/*
 * Registers AuthViewModel with Hilt's view-model maps through two Dagger modules keyed by the same
 * class, while the private constructors keep the outer class and both modules from being
 * instantiated.
 */
package com.lannera.aitrainer.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds AuthViewModel as a ViewModel entry in a class-keyed map; the method is abstract
     * because Dagger supplies the binding itself.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @SuppressWarnings("unused")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @SuppressWarnings("unused")
    public static boolean provide() {
      return true;
    }
  }
}
