/*
 * Fills FinTrainerApp's two injected fields. startupBarrier is resolved with get() during
 * injection. driveConnection receives the Provider itself, so a DriveConnection is produced only
 * when the app later calls get(), following that binding's scope. Both fields are assigned
 * directly from this package, so they must not be private in FinTrainerApp.
 */
package com.lannera.aitrainer;

import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier;
import com.lannera.aitrainer.data.export.DriveConnection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinTrainerApp_MembersInjector implements MembersInjector<FinTrainerApp> {
  private final Provider<DriveConnection> driveConnectionProvider;

  private final Provider<StartupRecoveryBarrier> startupBarrierProvider;

  public FinTrainerApp_MembersInjector(Provider<DriveConnection> driveConnectionProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider) {
    this.driveConnectionProvider = driveConnectionProvider;
    this.startupBarrierProvider = startupBarrierProvider;
  }

  public static MembersInjector<FinTrainerApp> create(
      Provider<DriveConnection> driveConnectionProvider,
      Provider<StartupRecoveryBarrier> startupBarrierProvider) {
    // Same result as calling the constructor; offered as a static factory taking the two
    // providers.
    return new FinTrainerApp_MembersInjector(driveConnectionProvider, startupBarrierProvider);
  }

  @Override
  public void injectMembers(FinTrainerApp instance) {
    injectDriveConnection(instance, driveConnectionProvider);
    // Resolved now, so building the StartupRecoveryBarrier happens during app injection rather
    // than at first use.
    injectStartupBarrier(instance, startupBarrierProvider.get());
  }

  public static void injectDriveConnection(FinTrainerApp instance,
      Provider<DriveConnection> driveConnection) {
    instance.driveConnection = driveConnection;
  }

  public static void injectStartupBarrier(FinTrainerApp instance,
      StartupRecoveryBarrier startupBarrier) {
    instance.startupBarrier = startupBarrier;
  }
}
