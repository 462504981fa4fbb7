/*
 * Supplies the true flag that KeyModule contributes for SubscriptionPaymentViewModel, through a
 * stateless factory shared as one lazily created instance.
 */
package com.lannera.aitrainer.feature.subscription;

import dagger.internal.Factory;

public final class SubscriptionPaymentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubscriptionPaymentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubscriptionPaymentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on the first create call, and JVM class initialization makes creating the one
   * instance thread-safe.
   */
  private static final class InstanceHolder {
    private static final SubscriptionPaymentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubscriptionPaymentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
