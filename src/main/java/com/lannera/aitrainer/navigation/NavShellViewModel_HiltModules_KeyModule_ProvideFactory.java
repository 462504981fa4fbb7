/*
 * Exposes KeyModule.provide() to Dagger as a Factory of Boolean. get() and the static provide()
 * both forward to that method, and create() always returns one shared instance.
 */
package com.lannera.aitrainer.navigation;

import dagger.internal.Factory;

public final class NavShellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NavShellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NavShellViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class is first touched inside create(), so the single instance is built
   * then.
   */
  private static final class InstanceHolder {
    private static final NavShellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NavShellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
