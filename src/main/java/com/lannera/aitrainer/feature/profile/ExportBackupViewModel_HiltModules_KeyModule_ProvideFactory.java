/*
 * Exposes KeyModule's constant true as a Dagger Factory<Boolean>. get() boxes the value from
 * provide(), and create() returns one shared instance held in a nested class, so that instance is
 * built only on first use.
 */
package com.lannera.aitrainer.feature.profile;

import dagger.internal.Factory;

public final class ExportBackupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ExportBackupViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExportBackupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ExportBackupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExportBackupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
