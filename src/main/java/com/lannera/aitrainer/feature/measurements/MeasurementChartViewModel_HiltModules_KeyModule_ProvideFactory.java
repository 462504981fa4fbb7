/*
 * Exposes KeyModule's constant true marker as a Factory of Boolean, shared as one stateless
 * singleton.
 */
package com.lannera.aitrainer.feature.measurements;

import dagger.internal.Factory;

public final class MeasurementChartViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result of provide() to satisfy the Factory of Boolean contract.
    return provide();
  }

  public static MeasurementChartViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MeasurementChartViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE on the first create() call, and class
   * initialization is thread-safe without locks.
   */
  private static final class InstanceHolder {
    private static final MeasurementChartViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MeasurementChartViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
