/*
 * Fills the dependency fields of an existing ScheduleReceiver rather than constructing one.
 * injectMembers hands three of the four providers to the receiver unchanged, so the receiver holds
 * providers for UserPreferences, LocalBackupGateway and ScheduleBootstrap, and none of those
 * objects is created at injection time. StartupRecoveryBarrier is treated differently: it is
 * resolved once during injection and stored as a plain object. The static inject methods let other
 * code set a single field without building this class.
 */
package com.lannera.aitrainer.core.scheduler;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier;
import com.lannera.aitrainer.domain.export.LocalBackupGateway;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleReceiver_MembersInjector implements MembersInjector<ScheduleReceiver> {
  private final Provider<UserPreferences> prefsProvider;

  private final Provider<LocalBackupGateway> localBackupProvider;

  private final Provider<ScheduleBootstrap> scheduleBootstrapProvider;

  private final Provider<StartupRecoveryBarrier> startupBarrierProvider;

  public ScheduleReceiver_MembersInjector(Provider<UserPreferences> prefsProvider,
      Provider<LocalBackupGateway> localBackupProvider,
      Provider<ScheduleBootstrap> scheduleBootstrapProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider) {
    this.prefsProvider = prefsProvider;
    this.localBackupProvider = localBackupProvider;
    this.scheduleBootstrapProvider = scheduleBootstrapProvider;
    this.startupBarrierProvider = startupBarrierProvider;
  }

  public static MembersInjector<ScheduleReceiver> create(
      Provider<UserPreferences> prefsProvider, Provider<LocalBackupGateway> localBackupProvider,
      Provider<ScheduleBootstrap> scheduleBootstrapProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider) {
    return new ScheduleReceiver_MembersInjector(prefsProvider, localBackupProvider, scheduleBootstrapProvider, startupBarrierProvider);
  }

  @Override
  public void injectMembers(ScheduleReceiver instance) {
    injectPrefs(instance, prefsProvider);
    injectLocalBackup(instance, localBackupProvider);
    injectScheduleBootstrap(instance, scheduleBootstrapProvider);
    // Unlike the three lines above, this one calls get() now, so the barrier instance is fixed
    // when injectMembers runs and any failure in creating it surfaces here rather than later.
    injectStartupBarrier(instance, startupBarrierProvider.get());
  }

  /**
   * Writes the receiver's field directly, so that field must be visible from this package; the
   * same holds for the other three inject methods.
   */
  public static void injectPrefs(ScheduleReceiver instance, Provider<UserPreferences> prefs) {
    instance.prefs = prefs;
  }

  public static void injectLocalBackup(ScheduleReceiver instance,
      Provider<LocalBackupGateway> localBackup) {
    instance.localBackup = localBackup;
  }

  public static void injectScheduleBootstrap(ScheduleReceiver instance,
      Provider<ScheduleBootstrap> scheduleBootstrap) {
    instance.scheduleBootstrap = scheduleBootstrap;
  }

  public static void injectStartupBarrier(ScheduleReceiver instance,
      StartupRecoveryBarrier startupBarrier) {
    instance.startupBarrier = startupBarrier;
  }
}
