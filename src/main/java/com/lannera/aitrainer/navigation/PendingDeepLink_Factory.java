/*
 * Supplies PendingDeepLink objects to Dagger through one shared, stateless factory. Each get()
 * returns a new PendingDeepLink made by newInstance.
 */
package com.lannera.aitrainer.navigation;

import dagger.internal.Factory;

public final class PendingDeepLink_Factory implements Factory<PendingDeepLink> {
  @Override
  public PendingDeepLink get() {
    return newInstance();
  }

  public static PendingDeepLink_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PendingDeepLink newInstance() {
    return new PendingDeepLink();
  }

  private static final class InstanceHolder {
    private static final PendingDeepLink_Factory INSTANCE = new PendingDeepLink_Factory();
  }
}
