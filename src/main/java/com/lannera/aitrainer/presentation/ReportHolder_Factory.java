/*
 * Supplies ReportHolder objects to Dagger through one shared, stateless factory. Each get()
 * returns a new ReportHolder made by newInstance.
 */
package com.lannera.aitrainer.presentation;

import dagger.internal.Factory;

public final class ReportHolder_Factory implements Factory<ReportHolder> {
  @Override
  public ReportHolder get() {
    return newInstance();
  }

  public static ReportHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReportHolder newInstance() {
    return new ReportHolder();
  }

  private static final class InstanceHolder {
    private static final ReportHolder_Factory INSTANCE = new ReportHolder_Factory();
  }
}
