/*
 * Factory for LocalRuleBasedAnalyzer, which is constructed with no arguments. create() hands back
 * one shared factory from a holder class initialised on first use, and get() constructs a new
 * analyzer each time.
 */
package com.lannera.aitrainer.data.ai;

import dagger.internal.Factory;

public final class LocalRuleBasedAnalyzer_Factory implements Factory<LocalRuleBasedAnalyzer> {
  @Override
  public LocalRuleBasedAnalyzer get() {
    return newInstance();
  }

  public static LocalRuleBasedAnalyzer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LocalRuleBasedAnalyzer newInstance() {
    return new LocalRuleBasedAnalyzer();
  }

  private static final class InstanceHolder {
    private static final LocalRuleBasedAnalyzer_Factory INSTANCE = new LocalRuleBasedAnalyzer_Factory();
  }
}
