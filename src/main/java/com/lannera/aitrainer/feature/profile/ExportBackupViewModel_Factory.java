/*
 * Supplies ExportBackupViewModel to Dagger with eleven dependencies. These are an Android Context,
 * the preferences store, the subscription, plan and auth repositories, local and Google export and
 * backup gateways, a DriveConnection and a RestoreEngine. The constructor stores one Provider for
 * each, and get() resolves all eleven in order and hands them to newInstance, which calls the view
 * model constructor. create is the static entry point that builds a factory from the same
 * providers.
 */
package com.lannera.aitrainer.feature.profile;

import android.content.Context;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.restore.RestoreEngine;
import com.lannera.aitrainer.data.export.DriveConnection;
import com.lannera.aitrainer.domain.export.GoogleBackupGateway;
import com.lannera.aitrainer.domain.export.GoogleExportGateway;
import com.lannera.aitrainer.domain.export.LocalBackupGateway;
import com.lannera.aitrainer.domain.export.LocalExportGateway;
import com.lannera.aitrainer.domain.repository.AuthRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExportBackupViewModel_Factory implements Factory<ExportBackupViewModel> {
  /**
   * No qualifier is applied here; which Context binding this provider draws from is decided by
   * whatever builds the factory.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<LocalExportGateway> localExportProvider;

  private final Provider<LocalBackupGateway> localBackupProvider;

  private final Provider<GoogleExportGateway> googleExportProvider;

  private final Provider<GoogleBackupGateway> googleBackupProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DriveConnection> driveConnectionProvider;

  private final Provider<RestoreEngine> restoreEngineProvider;

  public ExportBackupViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserPreferences> prefsProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<LocalExportGateway> localExportProvider,
      Provider<LocalBackupGateway> localBackupProvider,
      Provider<GoogleExportGateway> googleExportProvider,
      Provider<GoogleBackupGateway> googleBackupProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DriveConnection> driveConnectionProvider,
      Provider<RestoreEngine> restoreEngineProvider) {
    // The assignments keep the constructor's parameter order. Each provider is kept by reference
    // and not called until get().
    this.appContextProvider = appContextProvider;
    this.prefsProvider = prefsProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.localExportProvider = localExportProvider;
    this.localBackupProvider = localBackupProvider;
    this.googleExportProvider = googleExportProvider;
    this.googleBackupProvider = googleBackupProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.driveConnectionProvider = driveConnectionProvider;
    this.restoreEngineProvider = restoreEngineProvider;
  }

  @Override
  public ExportBackupViewModel get() {
    // All eleven providers are called every time get() runs, including those for gateways the view
    // model may never use. A failing or slow provider therefore stops or delays creation of the
    // whole view model, and no value is cached between calls.
    return newInstance(appContextProvider.get(), prefsProvider.get(), subscriptionRepositoryProvider.get(), localExportProvider.get(), localBackupProvider.get(), googleExportProvider.get(), googleBackupProvider.get(), planRepositoryProvider.get(), authRepositoryProvider.get(), driveConnectionProvider.get(), restoreEngineProvider.get());
  }

  /**
   * A thin wrapper over the constructor, with the same eleven parameters in the same positional
   * order.
   */
  public static ExportBackupViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<UserPreferences> prefsProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<LocalExportGateway> localExportProvider,
      Provider<LocalBackupGateway> localBackupProvider,
      Provider<GoogleExportGateway> googleExportProvider,
      Provider<GoogleBackupGateway> googleBackupProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DriveConnection> driveConnectionProvider,
      Provider<RestoreEngine> restoreEngineProvider) {
    return new ExportBackupViewModel_Factory(appContextProvider, prefsProvider, subscriptionRepositoryProvider, localExportProvider, localBackupProvider, googleExportProvider, googleBackupProvider, planRepositoryProvider, authRepositoryProvider, driveConnectionProvider, restoreEngineProvider);
  }

  /**
   * Can be called directly, without providers, to build the view model from ready instances. It
   * adds no checks of its own, so null arguments are passed on to the ExportBackupViewModel
   * constructor as they are.
   */
  public static ExportBackupViewModel newInstance(Context appContext, UserPreferences prefs,
      SubscriptionRepository subscriptionRepository, LocalExportGateway localExport,
      LocalBackupGateway localBackup, GoogleExportGateway googleExport,
      GoogleBackupGateway googleBackup, PlanRepository planRepository,
      AuthRepository authRepository, DriveConnection driveConnection, RestoreEngine restoreEngine) {
    return new ExportBackupViewModel(appContext, prefs, subscriptionRepository, localExport, localBackup, googleExport, googleBackup, planRepository, authRepository, driveConnection, restoreEngine);
  }
}
