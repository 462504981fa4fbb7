/*
 * Dagger factory for SystemAppClock, which needs no dependencies; create() returns one shared
 * factory kept in a holder class that is initialised on first access, while each get() still
 * builds a new clock.
 */
package com.lannera.aitrainer.core.time;

import dagger.internal.Factory;

public final class SystemAppClock_Factory implements Factory<SystemAppClock> {
  @Override
  public SystemAppClock get() {
    return newInstance();
  }

  public static SystemAppClock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemAppClock newInstance() {
    return new SystemAppClock();
  }

  private static final class InstanceHolder {
    private static final SystemAppClock_Factory INSTANCE = new SystemAppClock_Factory();
  }
}
