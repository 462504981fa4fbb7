/*
 * Registers SubscriptionPaymentViewModel in two multibound maps keyed by its class. One maps the
 * class to a ViewModel built through injection, the other maps it to a true flag.
 */
package com.lannera.aitrainer.feature.subscription;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SubscriptionPaymentViewModel_HiltModules {
  private SubscriptionPaymentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SubscriptionPaymentViewModel.class)
    public abstract ViewModel binds(SubscriptionPaymentViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the presence of the class key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SubscriptionPaymentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
