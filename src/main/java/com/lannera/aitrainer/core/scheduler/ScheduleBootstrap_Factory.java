/*
 * Builds ScheduleBootstrap objects: the factory holds a provider of UserPreferences and, on each
 * get(), asks it for a value and passes that value through newInstance to the constructor.
 */
package com.lannera.aitrainer.core.scheduler;

import com.lannera.aitrainer.core.datastore.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleBootstrap_Factory implements Factory<ScheduleBootstrap> {
  private final Provider<UserPreferences> prefsProvider;

  public ScheduleBootstrap_Factory(Provider<UserPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ScheduleBootstrap get() {
    // No instance is kept here, so every call constructs a new ScheduleBootstrap.
    return newInstance(prefsProvider.get());
  }

  public static ScheduleBootstrap_Factory create(Provider<UserPreferences> prefsProvider) {
    return new ScheduleBootstrap_Factory(prefsProvider);
  }

  public static ScheduleBootstrap newInstance(UserPreferences prefs) {
    return new ScheduleBootstrap(prefs);
  }
}
