/*
 * Fills MainActivity's five injected fields. reportHolder, pendingDeepLink and startupBarrier are
 * resolved immediately with get(). scheduleBootstrap and restoreEngine are stored as Providers, so
 * their objects are built only when the activity calls get(). The static inject methods each set
 * one field and can be used on their own.
 */
package com.lannera.aitrainer;

import com.lannera.aitrainer.core.restore.RestoreEngine;
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier;
import com.lannera.aitrainer.core.scheduler.ScheduleBootstrap;
import com.lannera.aitrainer.navigation.PendingDeepLink;
import com.lannera.aitrainer.presentation.ReportHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one Provider per field and reads them only inside injectMembers, so creating this injector
 * builds no dependencies.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ReportHolder> reportHolderProvider;

  private final Provider<PendingDeepLink> pendingDeepLinkProvider;

  private final Provider<ScheduleBootstrap> scheduleBootstrapProvider;

  private final Provider<StartupRecoveryBarrier> startupBarrierProvider;

  private final Provider<RestoreEngine> restoreEngineProvider;

  public MainActivity_MembersInjector(Provider<ReportHolder> reportHolderProvider,
      Provider<PendingDeepLink> pendingDeepLinkProvider,
      Provider<ScheduleBootstrap> scheduleBootstrapProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider,
      Provider<RestoreEngine> restoreEngineProvider) {
    this.reportHolderProvider = reportHolderProvider;
    this.pendingDeepLinkProvider = pendingDeepLinkProvider;
    this.scheduleBootstrapProvider = scheduleBootstrapProvider;
    this.startupBarrierProvider = startupBarrierProvider;
    this.restoreEngineProvider = restoreEngineProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<ReportHolder> reportHolderProvider,
      Provider<PendingDeepLink> pendingDeepLinkProvider,
      Provider<ScheduleBootstrap> scheduleBootstrapProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider,
      Provider<RestoreEngine> restoreEngineProvider) {
    return new MainActivity_MembersInjector(reportHolderProvider, pendingDeepLinkProvider, scheduleBootstrapProvider, startupBarrierProvider, restoreEngineProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The three get() calls run in this order, so a failure while building ReportHolder stops
    // injection before later fields are set.
    injectReportHolder(instance, reportHolderProvider.get());
    injectPendingDeepLink(instance, pendingDeepLinkProvider.get());
    // The Provider is passed unresolved, so ScheduleBootstrap costs nothing until the activity
    // asks for it.
    injectScheduleBootstrap(instance, scheduleBootstrapProvider);
    injectStartupBarrier(instance, startupBarrierProvider.get());
    // Also kept as a Provider; each later get() returns whatever the RestoreEngine binding's scope
    // dictates, not necessarily one shared instance.
    injectRestoreEngine(instance, restoreEngineProvider);
  }

  /**
   * Direct field assignment from this package means MainActivity's fields cannot be private.
   */
  public static void injectReportHolder(MainActivity instance, ReportHolder reportHolder) {
    instance.reportHolder = reportHolder;
  }

  public static void injectPendingDeepLink(MainActivity instance,
      PendingDeepLink pendingDeepLink) {
    instance.pendingDeepLink = pendingDeepLink;
  }

  public static void injectScheduleBootstrap(MainActivity instance,
      Provider<ScheduleBootstrap> scheduleBootstrap) {
    instance.scheduleBootstrap = scheduleBootstrap;
  }

  public static void injectStartupBarrier(MainActivity instance,
      StartupRecoveryBarrier startupBarrier) {
    instance.startupBarrier = startupBarrier;
  }

  public static void injectRestoreEngine(MainActivity instance,
      Provider<RestoreEngine> restoreEngine) {
    instance.restoreEngine = restoreEngine;
  }
}
