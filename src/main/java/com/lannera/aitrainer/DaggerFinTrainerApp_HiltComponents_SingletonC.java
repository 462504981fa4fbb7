/*
 * Builds the app's dependency graph on Dagger's Hilt runtime. A singleton scope holds the data,
 * network, backup and restore services, with child scopes for retained activity state, activities,
 * ViewModels, fragments, views and services. Each child is made by a builder from its parent and
 * keeps references to its ancestors. Bindings resolve through a SwitchingProvider whose integer id
 * picks the constructor to call, and singleton ones are wrapped in DoubleCheck so the first get
 * builds and caches the instance. Dependencies are fetched only when first asked for, and the
 * restore engine and local backup gateway, which need each other, receive Providers instead of
 * instances.
 */
package com.lannera.aitrainer;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.lannera.aitrainer.core.backup.BackupRunGate;
import com.lannera.aitrainer.core.backup.CloudBackupRunner;
import com.lannera.aitrainer.core.database.FinDatabase;
import com.lannera.aitrainer.core.database.dao.AchievementDao;
import com.lannera.aitrainer.core.database.dao.MuscleGoalDao;
import com.lannera.aitrainer.core.database.dao.TechniqueAnalysisDao;
import com.lannera.aitrainer.core.database.dao.UserProfileDao;
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao;
import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao;
import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.design.TechniqueAiViewModel;
import com.lannera.aitrainer.core.design.TechniqueAiViewModel_HiltModules;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideAchievementDaoFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideDatabaseFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideMuscleGoalDaoFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideTechniqueAnalysisDaoFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideUserProfileDaoFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideWorkoutHistoryDaoFactory;
import com.lannera.aitrainer.core.di.DatabaseModule_ProvideWorkoutSessionDaoFactory;
import com.lannera.aitrainer.core.di.NetworkModule_ProvideAiGatewayApiFactory;
import com.lannera.aitrainer.core.di.NetworkModule_ProvideFitnessAiApiFactory;
import com.lannera.aitrainer.core.di.NetworkModule_ProvideOkHttpFactory;
import com.lannera.aitrainer.core.di.NetworkModule_ProvideRetrofitFactory;
import com.lannera.aitrainer.core.network.AiGatewayApi;
import com.lannera.aitrainer.core.network.FitnessAiApi;
import com.lannera.aitrainer.core.restore.RecoveryRecordReader;
import com.lannera.aitrainer.core.restore.RestoreEngine;
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier;
import com.lannera.aitrainer.core.restore.StartupRecoveryModule_ProvideEngineFactory;
import com.lannera.aitrainer.core.restore.StartupRecoveryModule_ProvideRecordReaderFactory;
import com.lannera.aitrainer.core.scheduler.ScheduleBootstrap;
import com.lannera.aitrainer.core.scheduler.ScheduleReceiver;
import com.lannera.aitrainer.core.scheduler.ScheduleReceiver_MembersInjector;
import com.lannera.aitrainer.core.time.SystemAppClock;
import com.lannera.aitrainer.data.ai.AiAgentRepositoryImpl;
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer;
import com.lannera.aitrainer.data.ai.BackendAiAgentGateway;
import com.lannera.aitrainer.data.ai.BackendAiGateway;
import com.lannera.aitrainer.data.ai.BackendMeasurementAnalysisGateway;
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer;
import com.lannera.aitrainer.data.ai.WorkoutAnalysisServiceImpl;
import com.lannera.aitrainer.data.energy.EnergyReserveRepository;
import com.lannera.aitrainer.data.export.AndroidRestoreStorage;
import com.lannera.aitrainer.data.export.CloudBackupEngine;
import com.lannera.aitrainer.data.export.DriveCloudBackupApi;
import com.lannera.aitrainer.data.export.DriveConnection;
import com.lannera.aitrainer.data.export.GoogleBackupGatewayImpl;
import com.lannera.aitrainer.data.export.GoogleDriveAppDataProbe;
import com.lannera.aitrainer.data.export.GoogleDriveAuthorization;
import com.lannera.aitrainer.data.export.GoogleExportGatewayImpl;
import com.lannera.aitrainer.data.export.LocalBackupGatewayImpl;
import com.lannera.aitrainer.data.export.LocalExportGatewayImpl;
import com.lannera.aitrainer.data.export.PreferencesCloudBackupJournal;
import com.lannera.aitrainer.data.export.PrivateCloudBackupSource;
import com.lannera.aitrainer.data.export.VerifiedDriveAccess;
import com.lannera.aitrainer.data.payment.PaymentRepositoryImpl;
import com.lannera.aitrainer.data.repository.AchievementRepositoryImpl;
import com.lannera.aitrainer.data.repository.BackendAuthRepository;
import com.lannera.aitrainer.data.repository.GoalsRepositoryImpl;
import com.lannera.aitrainer.data.repository.HealthRepositoryImpl;
import com.lannera.aitrainer.data.repository.HistoryRepositoryImpl;
import com.lannera.aitrainer.data.repository.MeasurementRepositoryImpl;
import com.lannera.aitrainer.data.repository.PlanRepositoryImpl;
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl;
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl;
import com.lannera.aitrainer.data.repository.TechniqueHistoryRepositoryImpl;
import com.lannera.aitrainer.data.repository.WorkoutRepositoryImpl;
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis;
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator;
import com.lannera.aitrainer.domain.export.GoogleBackupGateway;
import com.lannera.aitrainer.domain.export.LocalBackupGateway;
import com.lannera.aitrainer.feature.auth.AuthViewModel;
import com.lannera.aitrainer.feature.auth.AuthViewModel_HiltModules;
import com.lannera.aitrainer.feature.goals.GoalsViewModel;
import com.lannera.aitrainer.feature.goals.GoalsViewModel_HiltModules;
import com.lannera.aitrainer.feature.history.HistoryViewModel;
import com.lannera.aitrainer.feature.history.HistoryViewModel_HiltModules;
import com.lannera.aitrainer.feature.home.HomeViewModel;
import com.lannera.aitrainer.feature.home.HomeViewModel_HiltModules;
import com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel;
import com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel_HiltModules;
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel;
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel_HiltModules;
import com.lannera.aitrainer.feature.onboarding.OnboardingViewModel;
import com.lannera.aitrainer.feature.onboarding.OnboardingViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.ExportBackupViewModel;
import com.lannera.aitrainer.feature.profile.ExportBackupViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.ProfileTrainingEditor;
import com.lannera.aitrainer.feature.profile.ProfileViewModel;
import com.lannera.aitrainer.feature.profile.ProfileViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.SettingsViewModel;
import com.lannera.aitrainer.feature.profile.SettingsViewModel_HiltModules;
import com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel;
import com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel_HiltModules;
import com.lannera.aitrainer.feature.workout.ReportViewModel;
import com.lannera.aitrainer.feature.workout.ReportViewModel_HiltModules;
import com.lannera.aitrainer.feature.workout.WorkoutViewModel;
import com.lannera.aitrainer.feature.workout.WorkoutViewModel_HiltModules;
import com.lannera.aitrainer.navigation.NavShellViewModel;
import com.lannera.aitrainer.navigation.NavShellViewModel_HiltModules;
import com.lannera.aitrainer.navigation.PendingDeepLink;
import com.lannera.aitrainer.presentation.AppViewModel;
import com.lannera.aitrainer.presentation.AppViewModel_HiltModules;
import com.lannera.aitrainer.presentation.ReportHolder;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Entry point for the graph. It holds no state and is reached only through builder(), which
 * returns the Builder that produces the singleton component.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DaggerFinTrainerApp_HiltComponents_SingletonC {
  // Private so that no instance of the outer class can exist; all work happens in the nested
  // component types.
  private DaggerFinTrainerApp_HiltComponents_SingletonC() {
  }

  // Each call returns a fresh Builder, and each build() from it creates an independent
  // SingletonCImpl with its own cached singletons, so two builds would mean two database and two
  // preferences instances.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one required input of the singleton scope, the ApplicationContextModule, from
  // which every binding that needs a Context obtains it.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null at once through checkNotNull, which throws a NullPointerException at the call
     * site, so a bad module surfaces here rather than later inside a provider.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public FinTrainerApp_HiltComponents.SingletonC build() {
      // Throws an IllegalStateException if applicationContextModule(...) was never called; there
      // is no default module, so the setter must run before build().
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Singleton scope. Every Provider field below stands for one app-wide binding. After initialize
  // and initialize2 run, all fields are non-null, but none of the objects they describe exist
  // until something calls get on them or on a provider that depends on them.
  private static final class SingletonCImpl extends FinTrainerApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference passed into every SwitchingProvider and child builder so they can reach this
     * scope's fields and helper methods.
     */
    private final SingletonCImpl singletonCImpl = this;

    private Provider<GoogleDriveAppDataProbe> googleDriveAppDataProbeProvider;

    /**
     * Shared by both Retrofit-based APIs. FitnessAiApi (id 3) and AiGatewayApi (id 31) both read
     * provideRetrofitProvider (id 4), which reads this provider (id 5), so both APIs send their
     * requests through one OkHttpClient instance.
     */
    private Provider<OkHttpClient> provideOkHttpProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<FitnessAiApi> provideFitnessAiApiProvider;

    /**
     * The most widely used binding: repositories, gateways, the schedule receiver and many
     * ViewModels call get on it, and DoubleCheck makes sure they all receive the same
     * UserPreferences object.
     */
    private Provider<UserPreferences> userPreferencesProvider;

    private Provider<BackendAuthRepository> backendAuthRepositoryProvider;

    private Provider<SubscriptionRepositoryImpl> subscriptionRepositoryImplProvider;

    private Provider<DriveConnection> driveConnectionProvider;

    /**
     * Holds the single FinDatabase. Every DAO helper below asks this provider for the database, so
     * all DAOs are obtained from one database instance.
     */
    private Provider<FinDatabase> provideDatabaseProvider;

    /**
     * Declared as a DelegateFactory rather than a direct provider because RestoreEngine and
     * LocalBackupGatewayImpl depend on each other through Providers. The placeholder exists before
     * either object is created and receives its real delegate in initialize.
     */
    private Provider<RestoreEngine> provideEngineProvider;

    private Provider<LocalBackupGatewayImpl> localBackupGatewayImplProvider;

    private Provider<RecoveryRecordReader> provideRecordReaderProvider;

    private Provider<StartupRecoveryBarrier> startupRecoveryBarrierProvider;

    private Provider<CloudBackupEngine> cloudBackupEngineProvider;

    private Provider<GoogleBackupGatewayImpl> googleBackupGatewayImplProvider;

    private Provider<CloudBackupRunner> cloudBackupRunnerProvider;

    private Provider<BackupRunGate> backupRunGateProvider;

    private Provider<ScheduleBootstrap> scheduleBootstrapProvider;

    private Provider<ReportHolder> reportHolderProvider;

    private Provider<PendingDeepLink> pendingDeepLinkProvider;

    private Provider<LocalExportGatewayImpl> localExportGatewayImplProvider;

    private Provider<GoogleExportGatewayImpl> googleExportGatewayImplProvider;

    private Provider<PlanRepositoryImpl> planRepositoryImplProvider;

    private Provider<ProfileRepositoryImpl> profileRepositoryImplProvider;

    private Provider<GoalsRepositoryImpl> goalsRepositoryImplProvider;

    private Provider<LocalRuleBasedAnalyzer> localRuleBasedAnalyzerProvider;

    private Provider<AchievementRepositoryImpl> achievementRepositoryImplProvider;

    private Provider<WorkoutRepositoryImpl> workoutRepositoryImplProvider;

    private Provider<HealthRepositoryImpl> healthRepositoryImplProvider;

    private Provider<AiGatewayApi> provideAiGatewayApiProvider;

    private Provider<AiExerciseLocalizer> aiExerciseLocalizerProvider;

    private Provider<BackendAiGateway> backendAiGatewayProvider;

    private Provider<WorkoutAnalysisServiceImpl> workoutAnalysisServiceImplProvider;

    private Provider<SystemAppClock> systemAppClockProvider;

    private Provider<EnergyReserveRepository> energyReserveRepositoryProvider;

    private Provider<WorkoutStartAdaptCoordinator> workoutStartAdaptCoordinatorProvider;

    private Provider<HistoryRepositoryImpl> historyRepositoryImplProvider;

    private Provider<MeasurementRepositoryImpl> measurementRepositoryImplProvider;

    private Provider<TechniqueHistoryRepositoryImpl> techniqueHistoryRepositoryImplProvider;

    private Provider<BackendAiAgentGateway> backendAiAgentGatewayProvider;

    private Provider<BackendMeasurementAnalysisGateway> backendMeasurementAnalysisGatewayProvider;

    private Provider<AiAgentRepositoryImpl> aiAgentRepositoryImplProvider;

    private Provider<GuardedWorkoutAnalysis> guardedWorkoutAnalysisProvider;

    private Provider<PaymentRepositoryImpl> paymentRepositoryImplProvider;

    /**
     * Both initialization methods must finish before any accessor or child component uses the
     * fields. A get on a field that is still null would throw a NullPointerException, and a get on
     * provideEngineProvider before its delegate is set would fail inside DelegateFactory.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Unscoped, so each call constructs a new GoogleDriveAuthorization around the application
     * Context. It is reached only while building DriveConnection (id 0), which is cached, so it
     * runs once per component.
     */
    private GoogleDriveAuthorization googleDriveAuthorization() {
      return new GoogleDriveAuthorization(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Also unscoped, but its three arguments are singletons, so a VerifiedDriveAccess built on a
     * second call would wrap the same auth repository, subscription repository and preferences.
     */
    private VerifiedDriveAccess verifiedDriveAccess() {
      return new VerifiedDriveAccess(backendAuthRepositoryProvider.get(), subscriptionRepositoryImplProvider.get(), userPreferencesProvider.get());
    }

    /**
     * Passes localBackupGatewayImplProvider itself rather than its value, so building the restore
     * engine (id 10) does not force LocalBackupGatewayImpl to be created. That gateway receives
     * provideEngineProvider in turn, and neither side resolves the other until it actually calls
     * get.
     */
    private AndroidRestoreStorage androidRestoreStorage() {
      return new AndroidRestoreStorage(provideDatabaseProvider.get(), userPreferencesProvider.get(), localBackupGatewayImplProvider);
    }

    /**
     * Fetches the local backup gateway eagerly with get, unlike androidRestoreStorage. Its only
     * caller is the CloudBackupEngine case (id 14), so creating the cloud engine also creates the
     * local backup gateway and, through that gateway, the database and preferences.
     */
    private PrivateCloudBackupSource privateCloudBackupSource() {
      return new PrivateCloudBackupSource(localBackupGatewayImplProvider.get(), userPreferencesProvider.get());
    }

    /**
     * Creates a new journal over the shared preferences on each call. CloudBackupRunner (id 15) is
     * its only caller, and that runner is cached.
     */
    private PreferencesCloudBackupJournal preferencesCloudBackupJournal() {
      return new PreferencesCloudBackupJournal(userPreferencesProvider.get());
    }

    /**
     * Each DAO helper is unscoped and asks the DatabaseModule factory for a DAO from the singleton
     * database on every call. For example, WorkoutRepositoryImpl and PlanRepositoryImpl each call
     * workoutSessionDao() separately; whether the returned DAO objects are identical is decided by
     * the database implementation, not here.
     */
    private WorkoutHistoryDao workoutHistoryDao() {
      return DatabaseModule_ProvideWorkoutHistoryDaoFactory.provideWorkoutHistoryDao(provideDatabaseProvider.get());
    }

    private MuscleGoalDao muscleGoalDao() {
      return DatabaseModule_ProvideMuscleGoalDaoFactory.provideMuscleGoalDao(provideDatabaseProvider.get());
    }

    private UserProfileDao userProfileDao() {
      return DatabaseModule_ProvideUserProfileDaoFactory.provideUserProfileDao(provideDatabaseProvider.get());
    }

    private WorkoutSessionDao workoutSessionDao() {
      return DatabaseModule_ProvideWorkoutSessionDaoFactory.provideWorkoutSessionDao(provideDatabaseProvider.get());
    }

    private AchievementDao achievementDao() {
      return DatabaseModule_ProvideAchievementDaoFactory.provideAchievementDao(provideDatabaseProvider.get());
    }

    private TechniqueAnalysisDao techniqueAnalysisDao() {
      return DatabaseModule_ProvideTechniqueAnalysisDaoFactory.provideTechniqueAnalysisDao(provideDatabaseProvider.get());
    }

    /**
     * Assigns the first group of providers. Each SwitchingProvider only records an id, so the
     * assignment order does not matter for plain bindings. The ids are switch labels and do not
     * follow dependency order: id 0 (DriveConnection) needs ids 1 and 2.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.googleDriveAppDataProbeProvider = DoubleCheck.provider(new SwitchingProvider<GoogleDriveAppDataProbe>(singletonCImpl, 1));
      this.provideOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 5));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 4));
      this.provideFitnessAiApiProvider = DoubleCheck.provider(new SwitchingProvider<FitnessAiApi>(singletonCImpl, 3));
      this.userPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferences>(singletonCImpl, 6));
      this.backendAuthRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BackendAuthRepository>(singletonCImpl, 2));
      this.subscriptionRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SubscriptionRepositoryImpl>(singletonCImpl, 7));
      this.driveConnectionProvider = DoubleCheck.provider(new SwitchingProvider<DriveConnection>(singletonCImpl, 0));
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<FinDatabase>(singletonCImpl, 11));
      // First step of resolving the cycle: the empty placeholder is created before
      // LocalBackupGatewayImpl's provider. Anything that holds provideEngineProvider therefore
      // holds this same object, which later forwards to the real provider.
      this.provideEngineProvider = new DelegateFactory<>();
      this.localBackupGatewayImplProvider = DoubleCheck.provider(new SwitchingProvider<LocalBackupGatewayImpl>(singletonCImpl, 12));
      // Second step: install the cached RestoreEngine provider as the delegate, after which get on
      // provideEngineProvider returns the single RestoreEngine. DelegateFactory rejects a second
      // setDelegate call, so this must remain the only one.
      DelegateFactory.setDelegate(provideEngineProvider, DoubleCheck.provider(new SwitchingProvider<RestoreEngine>(singletonCImpl, 10)));
      this.provideRecordReaderProvider = DoubleCheck.provider(new SwitchingProvider<RecoveryRecordReader>(singletonCImpl, 9));
      // StartupRecoveryBarrier sits at the top of the restore chain. Its first get pulls the
      // record reader (id 9), which pulls the restore engine (id 10) through the delegate, which
      // builds AndroidRestoreStorage and with it the database (id 11) and preferences (id 6).
      this.startupRecoveryBarrierProvider = DoubleCheck.provider(new SwitchingProvider<StartupRecoveryBarrier>(singletonCImpl, 8));
      this.cloudBackupEngineProvider = DoubleCheck.provider(new SwitchingProvider<CloudBackupEngine>(singletonCImpl, 14));
      this.googleBackupGatewayImplProvider = DoubleCheck.provider(new SwitchingProvider<GoogleBackupGatewayImpl>(singletonCImpl, 13));
      this.cloudBackupRunnerProvider = DoubleCheck.provider(new SwitchingProvider<CloudBackupRunner>(singletonCImpl, 15));
      // BackupRunGate has no dependencies (case 16 calls a no-argument constructor), but
      // DoubleCheck still matters: every caller of backupRunGate() gets the same gate object, so
      // any state it keeps is shared across the app.
      this.backupRunGateProvider = DoubleCheck.provider(new SwitchingProvider<BackupRunGate>(singletonCImpl, 16));
      this.scheduleBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<ScheduleBootstrap>(singletonCImpl, 17));
      this.reportHolderProvider = DoubleCheck.provider(new SwitchingProvider<ReportHolder>(singletonCImpl, 18));
      this.pendingDeepLinkProvider = DoubleCheck.provider(new SwitchingProvider<PendingDeepLink>(singletonCImpl, 19));
      this.localExportGatewayImplProvider = DoubleCheck.provider(new SwitchingProvider<LocalExportGatewayImpl>(singletonCImpl, 20));
      this.googleExportGatewayImplProvider = DoubleCheck.provider(new SwitchingProvider<GoogleExportGatewayImpl>(singletonCImpl, 21));
      this.profileRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ProfileRepositoryImpl>(singletonCImpl, 24));
      this.localRuleBasedAnalyzerProvider = DoubleCheck.provider(new SwitchingProvider<LocalRuleBasedAnalyzer>(singletonCImpl, 25));
    }

    /**
     * Assigns the remaining providers and runs right after initialize in the constructor. Several
     * of these bindings depend on providers from the first group, such as userPreferencesProvider
     * and provideRetrofitProvider. That works because dependencies are read only when get is
     * called.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // GoalsRepositoryImpl is assigned before PlanRepositoryImpl even though plan (id 22) depends
      // on goals (id 23). Either order works because both fields are set before any get.
      this.goalsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<GoalsRepositoryImpl>(singletonCImpl, 23));
      this.planRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<PlanRepositoryImpl>(singletonCImpl, 22));
      this.achievementRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AchievementRepositoryImpl>(singletonCImpl, 26));
      this.workoutRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<WorkoutRepositoryImpl>(singletonCImpl, 27));
      this.healthRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<HealthRepositoryImpl>(singletonCImpl, 28));
      this.provideAiGatewayApiProvider = DoubleCheck.provider(new SwitchingProvider<AiGatewayApi>(singletonCImpl, 31));
      this.aiExerciseLocalizerProvider = DoubleCheck.provider(new SwitchingProvider<AiExerciseLocalizer>(singletonCImpl, 32));
      this.backendAiGatewayProvider = DoubleCheck.provider(new SwitchingProvider<BackendAiGateway>(singletonCImpl, 30));
      // WorkoutAnalysisServiceImpl (id 29) combines the rule-based analyzer with BackendAiGateway
      // (id 30). Its first get builds the gateway, the AiGatewayApi (id 31), the shared Retrofit
      // and OkHttpClient, and the exercise localizer (id 32).
      this.workoutAnalysisServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<WorkoutAnalysisServiceImpl>(singletonCImpl, 29));
      this.systemAppClockProvider = DoubleCheck.provider(new SwitchingProvider<SystemAppClock>(singletonCImpl, 34));
      this.energyReserveRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EnergyReserveRepository>(singletonCImpl, 33));
      // WorkoutStartAdaptCoordinator is used by WorkoutRepositoryImpl, ProfileTrainingEditor,
      // GoalsViewModel and ReportViewModel, and all of them receive this one cached instance.
      this.workoutStartAdaptCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<WorkoutStartAdaptCoordinator>(singletonCImpl, 35));
      this.historyRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<HistoryRepositoryImpl>(singletonCImpl, 36));
      this.measurementRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<MeasurementRepositoryImpl>(singletonCImpl, 37));
      this.techniqueHistoryRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<TechniqueHistoryRepositoryImpl>(singletonCImpl, 38));
      this.backendAiAgentGatewayProvider = DoubleCheck.provider(new SwitchingProvider<BackendAiAgentGateway>(singletonCImpl, 40));
      this.backendMeasurementAnalysisGatewayProvider = DoubleCheck.provider(new SwitchingProvider<BackendMeasurementAnalysisGateway>(singletonCImpl, 41));
      this.aiAgentRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AiAgentRepositoryImpl>(singletonCImpl, 39));
      this.guardedWorkoutAnalysisProvider = DoubleCheck.provider(new SwitchingProvider<GuardedWorkoutAnalysis>(singletonCImpl, 42));
      this.paymentRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<PaymentRepositoryImpl>(singletonCImpl, 43));
    }

    /**
     * Member injection entry for the Application object; it delegates to injectFinTrainerApp2.
     */
    @Override
    public void injectFinTrainerApp(FinTrainerApp finTrainerApp) {
      injectFinTrainerApp2(finTrainerApp);
    }

    /**
     * The accessors below expose singleton bindings to code that cannot use constructor injection.
     * Each returns the same cached instance the internal providers use, so the preferences object
     * returned here is the one inside every repository.
     */
    @Override
    public UserPreferences preferences() {
      return userPreferencesProvider.get();
    }

    /**
     * The declared return type is the LocalBackupGateway interface while the binding is the
     * concrete LocalBackupGatewayImpl, so callers of this accessor and constructor-injected users
     * share one object.
     */
    @Override
    public LocalBackupGateway localBackup() {
      return localBackupGatewayImplProvider.get();
    }

    /**
     * Same pattern: the GoogleBackupGateway interface is served by the cached
     * GoogleBackupGatewayImpl (id 13), whose first get also creates DriveConnection and
     * CloudBackupEngine.
     */
    @Override
    public GoogleBackupGateway googleBackup() {
      return googleBackupGatewayImplProvider.get();
    }

    /**
     * The first call creates the runner, a new preferences journal, and the Google backup gateway
     * together with its cloud chain (ids 13, 14, 0 and 12).
     */
    @Override
    public CloudBackupRunner cloudBackupRunner() {
      return cloudBackupRunnerProvider.get();
    }

    @Override
    public BackupRunGate backupRunGate() {
      return backupRunGateProvider.get();
    }

    /**
     * Returns the same barrier that the Application, the schedule receiver and MainActivity
     * receive, so all of them observe one recovery state.
     */
    @Override
    public StartupRecoveryBarrier startupRecoveryBarrier() {
      return startupRecoveryBarrierProvider.get();
    }

    @Override
    public void injectScheduleReceiver(ScheduleReceiver scheduleReceiver) {
      injectScheduleReceiver2(scheduleReceiver);
    }

    /**
     * Returns an empty set, so no binding contributes a value to this setting and Hilt keeps its
     * default fragment Context behaviour.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Each call makes a new builder. The retained component it builds keeps a reference to this
     * singleton scope so that its descendants can reach app-wide bindings.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Service components are built directly from the singleton scope and have no activity
     * ancestors.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * The DriveConnection is injected as a Provider, so injecting the Application does not build
     * the Drive chain. The startup barrier is injected as an instance, so Application injection
     * creates the barrier and the restore chain behind it, including the database and preferences.
     */
    private FinTrainerApp injectFinTrainerApp2(FinTrainerApp instance) {
      FinTrainerApp_MembersInjector.injectDriveConnection(instance, driveConnectionProvider);
      FinTrainerApp_MembersInjector.injectStartupBarrier(instance, startupRecoveryBarrierProvider.get());
      return instance;
    }

    /**
     * Three of the receiver's dependencies arrive as Providers and are resolved only when the
     * receiver calls get. Only the startup barrier is resolved during injection itself.
     */
    private ScheduleReceiver injectScheduleReceiver2(ScheduleReceiver instance) {
      ScheduleReceiver_MembersInjector.injectPrefs(instance, userPreferencesProvider);
      // The raw javax.inject.Provider cast only adapts the provider's static type to the
      // injector's parameter. The object passed is the same cached provider, so a later get
      // returns the singleton gateway.
      ScheduleReceiver_MembersInjector.injectLocalBackup(instance, (javax.inject.Provider) localBackupGatewayImplProvider);
      ScheduleReceiver_MembersInjector.injectScheduleBootstrap(instance, scheduleBootstrapProvider);
      ScheduleReceiver_MembersInjector.injectStartupBarrier(instance, startupRecoveryBarrierProvider.get());
      return instance;
    }

    /**
     * One provider class serves every singleton-scope binding, and the id chosen at construction
     * decides which case of get runs. It does no caching itself; caching comes from the
     * DoubleCheck wrapper placed around it in initialize.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Must match one case label of get. An id paired with the wrong type argument still compiles
       * because of the unchecked cast, and the mismatch would appear only as a ClassCastException
       * where the value is used.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * Each case resolves its dependencies through the scope's fields at call time. This lets the
       * fields be assigned in any order and lets the Provider-based cycle work.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // On a first get, case 0 builds a new GoogleDriveAuthorization and fetches the cached
          // probe (id 1). It then builds VerifiedDriveAccess, which fetches the auth repository
          // (id 2), the subscription repository (id 7) and preferences (id 6). Id 2 in turn pulls
          // FitnessAiApi, Retrofit and OkHttpClient.
          case 0: // com.lannera.aitrainer.data.export.DriveConnection 
          return (T) new DriveConnection(singletonCImpl.googleDriveAuthorization(), singletonCImpl.googleDriveAppDataProbeProvider.get(), singletonCImpl.verifiedDriveAccess());

          case 1: // com.lannera.aitrainer.data.export.GoogleDriveAppDataProbe 
          return (T) new GoogleDriveAppDataProbe();

          // Shares one FitnessAiApi instance with PaymentRepositoryImpl (id 43) and AppViewModel,
          // because all three read the cached provideFitnessAiApiProvider.
          case 2: // com.lannera.aitrainer.data.repository.BackendAuthRepository 
          return (T) new BackendAuthRepository(singletonCImpl.provideFitnessAiApiProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 3: // com.lannera.aitrainer.core.network.FitnessAiApi 
          return (T) NetworkModule_ProvideFitnessAiApiFactory.provideFitnessAiApi(singletonCImpl.provideRetrofitProvider.get());

          // Retrofit is built from the cached OkHttpClient. Because Retrofit is cached too, both
          // API factories (ids 3 and 31) create their services from one Retrofit instance.
          case 4: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpProvider.get());

          case 5: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvideOkHttpFactory.provideOkHttp();

          // UserPreferences is constructed from the Context that ApplicationContextModule
          // supplies, not from an activity, so it is not tied to any single screen.
          case 6: // com.lannera.aitrainer.core.datastore.UserPreferences 
          return (T) new UserPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl 
          return (T) new SubscriptionRepositoryImpl(singletonCImpl.userPreferencesProvider.get());

          case 8: // com.lannera.aitrainer.core.restore.StartupRecoveryBarrier 
          return (T) new StartupRecoveryBarrier(singletonCImpl.provideRecordReaderProvider.get());

          // RecoveryRecordReader comes from StartupRecoveryModule and is built from the restore
          // engine, which is read through the delegate provider. Because the delegate is set
          // inside initialize, it is always in place before any get can reach this case.
          case 9: // com.lannera.aitrainer.core.restore.RecoveryRecordReader 
          return (T) StartupRecoveryModule_ProvideRecordReaderFactory.provideRecordReader(singletonCImpl.provideEngineProvider.get());

          // The restore engine is built from the application Context and a fresh
          // AndroidRestoreStorage. Because the result is cached, that storage is created once; it
          // holds the database, the preferences and a Provider, not an instance, of the local
          // backup gateway.
          case 10: // com.lannera.aitrainer.core.restore.RestoreEngine 
          return (T) StartupRecoveryModule_ProvideEngineFactory.provideEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.androidRestoreStorage());

          case 11: // com.lannera.aitrainer.core.database.FinDatabase 
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // The other half of the cycle: the gateway receives provideEngineProvider, which is the
          // DelegateFactory itself. It can therefore reach the single RestoreEngine later without
          // the engine having to exist when the gateway is built.
          case 12: // com.lannera.aitrainer.data.export.LocalBackupGatewayImpl 
          return (T) new LocalBackupGatewayImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.provideEngineProvider);

          case 13: // com.lannera.aitrainer.data.export.GoogleBackupGatewayImpl 
          return (T) new GoogleBackupGatewayImpl(singletonCImpl.driveConnectionProvider.get(), singletonCImpl.cloudBackupEngineProvider.get());

          // DriveCloudBackupApi is created directly here and has no cached provider of its own, so
          // its only instance lives inside the cached CloudBackupEngine.
          case 14: // com.lannera.aitrainer.data.export.CloudBackupEngine 
          return (T) new CloudBackupEngine(singletonCImpl.privateCloudBackupSource(), new DriveCloudBackupApi());

          // The runner gets a new journal over the shared preferences and the shared Google backup
          // gateway. Its runs therefore go through the same gateway object that
          // ExportBackupViewModel and the googleBackup() accessor return.
          case 15: // com.lannera.aitrainer.core.backup.CloudBackupRunner 
          return (T) new CloudBackupRunner(singletonCImpl.preferencesCloudBackupJournal(), singletonCImpl.googleBackupGatewayImplProvider.get());

          case 16: // com.lannera.aitrainer.core.backup.BackupRunGate 
          return (T) new BackupRunGate();

          case 17: // com.lannera.aitrainer.core.scheduler.ScheduleBootstrap 
          return (T) new ScheduleBootstrap(singletonCImpl.userPreferencesProvider.get());

          case 18: // com.lannera.aitrainer.presentation.ReportHolder 
          return (T) new ReportHolder();

          case 19: // com.lannera.aitrainer.navigation.PendingDeepLink 
          return (T) new PendingDeepLink();

          case 20: // com.lannera.aitrainer.data.export.LocalExportGatewayImpl 
          return (T) new LocalExportGatewayImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.workoutHistoryDao());

          case 21: // com.lannera.aitrainer.data.export.GoogleExportGatewayImpl 
          return (T) new GoogleExportGatewayImpl();

          // PlanRepositoryImpl pulls the goals (id 23), profile (id 24) and achievement (id 26)
          // repositories plus a session DAO. Goals pulls profile as well, so the profile
          // repository is requested twice but built once thanks to DoubleCheck.
          case 22: // com.lannera.aitrainer.data.repository.PlanRepositoryImpl 
          return (T) new PlanRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.workoutSessionDao(), singletonCImpl.achievementRepositoryImplProvider.get());

          case 23: // com.lannera.aitrainer.data.repository.GoalsRepositoryImpl 
          return (T) new GoalsRepositoryImpl(singletonCImpl.muscleGoalDao(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.localRuleBasedAnalyzerProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 24: // com.lannera.aitrainer.data.repository.ProfileRepositoryImpl 
          return (T) new ProfileRepositoryImpl(singletonCImpl.userProfileDao());

          case 25: // com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer 
          return (T) new LocalRuleBasedAnalyzer();

          case 26: // com.lannera.aitrainer.data.repository.AchievementRepositoryImpl 
          return (T) new AchievementRepositoryImpl(singletonCImpl.achievementDao());

          // The widest constructor in this scope, with ten arguments. Its first get can build much
          // of the graph: goals, profile, subscription, health, workout analysis with the AI
          // gateway and network stack, plan, the energy repository with its clock, and the start
          // coordinator.
          case 27: // com.lannera.aitrainer.data.repository.WorkoutRepositoryImpl 
          return (T) new WorkoutRepositoryImpl(singletonCImpl.workoutSessionDao(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.healthRepositoryImplProvider.get(), singletonCImpl.workoutAnalysisServiceImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.energyReserveRepositoryProvider.get(), singletonCImpl.workoutStartAdaptCoordinatorProvider.get());

          case 28: // com.lannera.aitrainer.data.repository.HealthRepositoryImpl 
          return (T) new HealthRepositoryImpl();

          // The rule-based analyzer (id 25) passed here is the same instance that
          // GoalsRepositoryImpl and AiAgentRepositoryImpl receive.
          case 29: // com.lannera.aitrainer.data.ai.WorkoutAnalysisServiceImpl 
          return (T) new WorkoutAnalysisServiceImpl(singletonCImpl.localRuleBasedAnalyzerProvider.get(), singletonCImpl.backendAiGatewayProvider.get());

          case 30: // com.lannera.aitrainer.data.ai.BackendAiGateway 
          return (T) new BackendAiGateway(singletonCImpl.provideAiGatewayApiProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.aiExerciseLocalizerProvider.get());

          case 31: // com.lannera.aitrainer.core.network.AiGatewayApi 
          return (T) NetworkModule_ProvideAiGatewayApiFactory.provideAiGatewayApi(singletonCImpl.provideRetrofitProvider.get());

          case 32: // com.lannera.aitrainer.data.ai.AiExerciseLocalizer 
          return (T) new AiExerciseLocalizer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 33: // com.lannera.aitrainer.data.energy.EnergyReserveRepository 
          return (T) new EnergyReserveRepository(singletonCImpl.userPreferencesProvider.get(), singletonCImpl.systemAppClockProvider.get());

          case 34: // com.lannera.aitrainer.core.time.SystemAppClock 
          return (T) new SystemAppClock();

          case 35: // com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator 
          return (T) new WorkoutStartAdaptCoordinator(singletonCImpl.workoutSessionDao());

          // HistoryRepositoryImpl receives both a DAO and the FinDatabase itself, and both come
          // from the same cached database. It also receives the measurement repository (id 37).
          case 36: // com.lannera.aitrainer.data.repository.HistoryRepositoryImpl 
          return (T) new HistoryRepositoryImpl(singletonCImpl.workoutHistoryDao(), singletonCImpl.measurementRepositoryImplProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDatabaseProvider.get());

          case 37: // com.lannera.aitrainer.data.repository.MeasurementRepositoryImpl 
          return (T) new MeasurementRepositoryImpl(singletonCImpl.userPreferencesProvider.get(), singletonCImpl.profileRepositoryImplProvider.get());

          case 38: // com.lannera.aitrainer.data.repository.TechniqueHistoryRepositoryImpl 
          return (T) new TechniqueHistoryRepositoryImpl(singletonCImpl.techniqueAnalysisDao());

          // AiAgentRepositoryImpl takes nine arguments. Its two backend gateways (ids 40 and 41)
          // read the same cached AiGatewayApi that BackendAiGateway (id 30) uses, so these AI
          // calls share one service instance.
          case 39: // com.lannera.aitrainer.data.ai.AiAgentRepositoryImpl 
          return (T) new AiAgentRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.backendAiAgentGatewayProvider.get(), singletonCImpl.localRuleBasedAnalyzerProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.measurementRepositoryImplProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.backendMeasurementAnalysisGatewayProvider.get());

          case 40: // com.lannera.aitrainer.data.ai.BackendAiAgentGateway 
          return (T) new BackendAiAgentGateway(singletonCImpl.provideAiGatewayApiProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 41: // com.lannera.aitrainer.data.ai.BackendMeasurementAnalysisGateway 
          return (T) new BackendMeasurementAnalysisGateway(singletonCImpl.provideAiGatewayApiProvider.get(), singletonCImpl.userPreferencesProvider.get());

          // GuardedWorkoutAnalysis pairs the history repository with the same BackendAiGateway
          // that WorkoutAnalysisServiceImpl and several ViewModels use.
          case 42: // com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis 
          return (T) new GuardedWorkoutAnalysis(singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.backendAiGatewayProvider.get());

          case 43: // com.lannera.aitrainer.data.payment.PaymentRepositoryImpl 
          return (T) new PaymentRepositoryImpl(singletonCImpl.provideFitnessAiApiProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.backendAuthRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id without a case throws an AssertionError carrying that id. A new binding needs
          // both a case here and a provider with the matching id in initialize or initialize2.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Builds the retained-activity scope. The SavedStateHandleHolder is required, so build() throws
  // an IllegalStateException until savedStateHandleHolder(...) has received a non-null value.
  private static final class ActivityRetainedCBuilder implements FinTrainerApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Retained-activity scope. Its only own binding is the ActivityRetainedLifecycle, and every
  // activity component it creates keeps a reference to it and to the singleton scope.
  private static final class ActivityRetainedCImpl extends FinTrainerApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    /**
     * The lifecycle binding is wrapped in DoubleCheck, so each retained component has exactly one
     * ActivityRetainedLifecycle, separate from those of other retained components.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Each call creates a new activity builder that carries both ancestors, so every activity
     * component reaches the same retained and singleton scopes.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * The first call creates the lifecycle through the Hilt lifecycle module's factory, and later
     * calls return that same object.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Uses the same dispatch scheme as the singleton SwitchingProvider but has a single case; any
     * other id throws an AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Builds an activity component. The Activity must be set to a non-null value before build(), or
  // build() throws an IllegalStateException.
  private static final class ActivityCBuilder implements FinTrainerApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Activity scope. It binds no activity-scoped objects of its own; it injects MainActivity and
  // supplies the ViewModel keys and the factory wiring.
  private static final class ActivityCImpl extends FinTrainerApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Each call builds a new factory-factory from the ViewModel key map and a fresh
     * ViewModelCBuilder, so every ViewModel created through it gets its own ViewModel component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Lists the sixteen Hilt ViewModels this activity may create. MapBuilder is sized to 16 to
     * match the sixteen put calls, and each value comes from that ViewModel's KeyModule.
     * LazyClassKeyMap stores class-name strings and matches a Class lookup by its name, so each
     * key string must equal the class's full name.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(16).put(LazyClassKeyProvider.com_lannera_aitrainer_presentation_AppViewModel, AppViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_auth_AuthViewModel, AuthViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_ExportBackupViewModel, ExportBackupViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_goals_GoalsViewModel, GoalsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_history_HistoryViewModel, HistoryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_home_HomeViewModel, HomeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel, MeasurementChartViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_measurements_MeasurementsViewModel, MeasurementsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_navigation_NavShellViewModel, NavShellViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_onboarding_OnboardingViewModel, OnboardingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_ProfileViewModel, ProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_workout_ReportViewModel, ReportViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel, SubscriptionPaymentViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_core_design_TechniqueAiViewModel, TechniqueAiViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_workout_WorkoutViewModel, WorkoutViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * MainActivity receives singleton-scope objects rather than activity-scoped ones. The report
     * holder, deep-link holder and startup barrier arrive as instances, and the schedule bootstrap
     * and restore engine arrive as Providers to be resolved later.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectReportHolder(instance, singletonCImpl.reportHolderProvider.get());
      MainActivity_MembersInjector.injectPendingDeepLink(instance, singletonCImpl.pendingDeepLinkProvider.get());
      MainActivity_MembersInjector.injectScheduleBootstrap(instance, singletonCImpl.scheduleBootstrapProvider);
      MainActivity_MembersInjector.injectStartupBarrier(instance, singletonCImpl.startupRecoveryBarrierProvider.get());
      // Passing provideEngineProvider hands the activity the DelegateFactory. Its get returns the
      // same RestoreEngine that the startup barrier's record reader and ExportBackupViewModel use.
      MainActivity_MembersInjector.injectRestoreEngine(instance, singletonCImpl.provideEngineProvider);
      return instance;
    }

    /**
     * Holds the class-name strings used as keys in getViewModelKeys. Each must equal the matching
     * class's fully qualified name for the LazyClassKeyMap lookup to find it.
     */
    private static final class LazyClassKeyProvider {
      static String com_lannera_aitrainer_core_design_TechniqueAiViewModel = "com.lannera.aitrainer.core.design.TechniqueAiViewModel";

      static String com_lannera_aitrainer_feature_profile_SettingsViewModel = "com.lannera.aitrainer.feature.profile.SettingsViewModel";

      static String com_lannera_aitrainer_feature_goals_GoalsViewModel = "com.lannera.aitrainer.feature.goals.GoalsViewModel";

      static String com_lannera_aitrainer_feature_history_HistoryViewModel = "com.lannera.aitrainer.feature.history.HistoryViewModel";

      static String com_lannera_aitrainer_feature_measurements_MeasurementsViewModel = "com.lannera.aitrainer.feature.measurements.MeasurementsViewModel";

      static String com_lannera_aitrainer_feature_workout_ReportViewModel = "com.lannera.aitrainer.feature.workout.ReportViewModel";

      static String com_lannera_aitrainer_feature_auth_AuthViewModel = "com.lannera.aitrainer.feature.auth.AuthViewModel";

      static String com_lannera_aitrainer_feature_workout_WorkoutViewModel = "com.lannera.aitrainer.feature.workout.WorkoutViewModel";

      static String com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel = "com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel";

      static String com_lannera_aitrainer_feature_home_HomeViewModel = "com.lannera.aitrainer.feature.home.HomeViewModel";

      static String com_lannera_aitrainer_navigation_NavShellViewModel = "com.lannera.aitrainer.navigation.NavShellViewModel";

      static String com_lannera_aitrainer_feature_profile_ProfileViewModel = "com.lannera.aitrainer.feature.profile.ProfileViewModel";

      static String com_lannera_aitrainer_feature_onboarding_OnboardingViewModel = "com.lannera.aitrainer.feature.onboarding.OnboardingViewModel";

      static String com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel = "com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel";

      static String com_lannera_aitrainer_presentation_AppViewModel = "com.lannera.aitrainer.presentation.AppViewModel";

      static String com_lannera_aitrainer_feature_profile_ExportBackupViewModel = "com.lannera.aitrainer.feature.profile.ExportBackupViewModel";

      TechniqueAiViewModel com_lannera_aitrainer_core_design_TechniqueAiViewModel2;

      SettingsViewModel com_lannera_aitrainer_feature_profile_SettingsViewModel2;

      GoalsViewModel com_lannera_aitrainer_feature_goals_GoalsViewModel2;

      HistoryViewModel com_lannera_aitrainer_feature_history_HistoryViewModel2;

      MeasurementsViewModel com_lannera_aitrainer_feature_measurements_MeasurementsViewModel2;

      ReportViewModel com_lannera_aitrainer_feature_workout_ReportViewModel2;

      AuthViewModel com_lannera_aitrainer_feature_auth_AuthViewModel2;

      WorkoutViewModel com_lannera_aitrainer_feature_workout_WorkoutViewModel2;

      SubscriptionPaymentViewModel com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel2;

      HomeViewModel com_lannera_aitrainer_feature_home_HomeViewModel2;

      NavShellViewModel com_lannera_aitrainer_navigation_NavShellViewModel2;

      ProfileViewModel com_lannera_aitrainer_feature_profile_ProfileViewModel2;

      OnboardingViewModel com_lannera_aitrainer_feature_onboarding_OnboardingViewModel2;

      MeasurementChartViewModel com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel2;

      AppViewModel com_lannera_aitrainer_presentation_AppViewModel2;

      ExportBackupViewModel com_lannera_aitrainer_feature_profile_ExportBackupViewModel2;
    }
  }

  // Builds one ViewModel component. Both the SavedStateHandle and the ViewModelLifecycle must be
  // set, and build() checks each with checkBuilderRequirement.
  private static final class ViewModelCBuilder implements FinTrainerApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // ViewModel scope, one per ViewModel created through the factory. It owns that ViewModel's
  // SavedStateHandle and a provider for each of the sixteen ViewModel types.
  private static final class ViewModelCImpl extends FinTrainerApp_HiltComponents.ViewModelC {
    /**
     * Kept as a field because ReportViewModel (case 5) reads it; no other case in this scope uses
     * the handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<TechniqueAiViewModel> techniqueAiViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<GoalsViewModel> goalsViewModelProvider;

    private Provider<HistoryViewModel> historyViewModelProvider;

    private Provider<MeasurementsViewModel> measurementsViewModelProvider;

    private Provider<ReportViewModel> reportViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<WorkoutViewModel> workoutViewModelProvider;

    private Provider<SubscriptionPaymentViewModel> subscriptionPaymentViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<NavShellViewModel> navShellViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<MeasurementChartViewModel> measurementChartViewModelProvider;

    private Provider<AppViewModel> appViewModelProvider;

    private Provider<ExportBackupViewModel> exportBackupViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Returns a new ProfileTrainingEditor on each call, built from the profile and plan
     * repositories and the shared start coordinator. It is called only when creating
     * ProfileViewModel.
     */
    private ProfileTrainingEditor profileTrainingEditor() {
      return new ProfileTrainingEditor(singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.workoutStartAdaptCoordinatorProvider.get());
    }

    /**
     * Unlike those of the singleton scope, these SwitchingProviders are not wrapped in
     * DoubleCheck, so every get builds a new ViewModel. Keeping one ViewModel alive across
     * configuration changes is left to whatever stores the returned instance.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.techniqueAiViewModelProvider = new SwitchingProvider<TechniqueAiViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.settingsViewModelProvider = new SwitchingProvider<SettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.goalsViewModelProvider = new SwitchingProvider<GoalsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.historyViewModelProvider = new SwitchingProvider<HistoryViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.measurementsViewModelProvider = new SwitchingProvider<MeasurementsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.reportViewModelProvider = new SwitchingProvider<ReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.authViewModelProvider = new SwitchingProvider<AuthViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.workoutViewModelProvider = new SwitchingProvider<WorkoutViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.subscriptionPaymentViewModelProvider = new SwitchingProvider<SubscriptionPaymentViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.homeViewModelProvider = new SwitchingProvider<HomeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.navShellViewModelProvider = new SwitchingProvider<NavShellViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.profileViewModelProvider = new SwitchingProvider<ProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.onboardingViewModelProvider = new SwitchingProvider<OnboardingViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.measurementChartViewModelProvider = new SwitchingProvider<MeasurementChartViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.appViewModelProvider = new SwitchingProvider<AppViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.exportBackupViewModelProvider = new SwitchingProvider<ExportBackupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
    }

    /**
     * Maps each ViewModel class to its provider so the Hilt factory can create the requested type
     * by class; the raw Provider casts only widen the generic type. The key set, sixteen entries,
     * matches getViewModelKeys exactly.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(16).put(LazyClassKeyProvider.com_lannera_aitrainer_presentation_AppViewModel, ((Provider) appViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_auth_AuthViewModel, ((Provider) authViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_ExportBackupViewModel, ((Provider) exportBackupViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_goals_GoalsViewModel, ((Provider) goalsViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_history_HistoryViewModel, ((Provider) historyViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_home_HomeViewModel, ((Provider) homeViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel, ((Provider) measurementChartViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_measurements_MeasurementsViewModel, ((Provider) measurementsViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_navigation_NavShellViewModel, ((Provider) navShellViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_onboarding_OnboardingViewModel, ((Provider) onboardingViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_ProfileViewModel, ((Provider) profileViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_workout_ReportViewModel, ((Provider) reportViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_profile_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel, ((Provider) subscriptionPaymentViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_core_design_TechniqueAiViewModel, ((Provider) techniqueAiViewModelProvider)).put(LazyClassKeyProvider.com_lannera_aitrainer_feature_workout_WorkoutViewModel, ((Provider) workoutViewModelProvider)).build());
    }

    /**
     * Empty because no ViewModel here uses assisted injection.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Dispatcher for the ViewModel scope. It holds all three scopes so its cases can read
     * singleton bindings as well as this component's SavedStateHandle and helpers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case pulls its repositories and gateways from the singleton scope, so ViewModels
        // of different types share the same repository objects, and so do two instances of the
        // same type.
        switch (id) {
          case 0: // com.lannera.aitrainer.core.design.TechniqueAiViewModel 
          return (T) new TechniqueAiViewModel(singletonCImpl.backendAiGatewayProvider.get(), singletonCImpl.techniqueHistoryRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get());

          case 1: // com.lannera.aitrainer.feature.profile.SettingsViewModel 
          return (T) new SettingsViewModel(singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.backendAuthRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.driveConnectionProvider.get());

          case 2: // com.lannera.aitrainer.feature.goals.GoalsViewModel 
          return (T) new GoalsViewModel(singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.workoutRepositoryImplProvider.get(), singletonCImpl.workoutStartAdaptCoordinatorProvider.get());

          case 3: // com.lannera.aitrainer.feature.history.HistoryViewModel 
          return (T) new HistoryViewModel(singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.measurementRepositoryImplProvider.get(), singletonCImpl.achievementRepositoryImplProvider.get(), singletonCImpl.techniqueHistoryRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get());

          case 4: // com.lannera.aitrainer.feature.measurements.MeasurementsViewModel 
          return (T) new MeasurementsViewModel(singletonCImpl.measurementRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.aiAgentRepositoryImplProvider.get());

          // ReportViewModel takes fifteen arguments and is the only place where this component's
          // SavedStateHandle is passed on, through viewModelCImpl.savedStateHandle. Its
          // ReportHolder is the same cached object that WorkoutViewModel and MainActivity receive.
          case 5: // com.lannera.aitrainer.feature.workout.ReportViewModel 
          return (T) new ReportViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.reportHolderProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.workoutAnalysisServiceImplProvider.get(), singletonCImpl.backendAiGatewayProvider.get(), singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.healthRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.aiExerciseLocalizerProvider.get(), singletonCImpl.userPreferencesProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.workoutStartAdaptCoordinatorProvider.get(), singletonCImpl.guardedWorkoutAnalysisProvider.get());

          case 6: // com.lannera.aitrainer.feature.auth.AuthViewModel 
          return (T) new AuthViewModel(singletonCImpl.backendAuthRepositoryProvider.get());

          case 7: // com.lannera.aitrainer.feature.workout.WorkoutViewModel 
          // Shares the cached ReportHolder with ReportViewModel and MainActivity, so whatever one
          // of them stores there is visible to the others.
          return (T) new WorkoutViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.workoutRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.achievementRepositoryImplProvider.get(), singletonCImpl.reportHolderProvider.get());

          case 8: // com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel 
          return (T) new SubscriptionPaymentViewModel(singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.paymentRepositoryImplProvider.get());

          case 9: // com.lannera.aitrainer.feature.home.HomeViewModel 
          return (T) new HomeViewModel(singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.historyRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.workoutRepositoryImplProvider.get(), singletonCImpl.energyReserveRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 10: // com.lannera.aitrainer.navigation.NavShellViewModel 
          return (T) new NavShellViewModel(singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.workoutRepositoryImplProvider.get());

          // ProfileTrainingEditor is created through viewModelCImpl, so each new ProfileViewModel
          // gets its own editor while the repositories inside it remain shared singletons.
          case 11: // com.lannera.aitrainer.feature.profile.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.backendAuthRepositoryProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), viewModelCImpl.profileTrainingEditor());

          case 12: // com.lannera.aitrainer.feature.onboarding.OnboardingViewModel 
          return (T) new OnboardingViewModel(singletonCImpl.profileRepositoryImplProvider.get(), singletonCImpl.goalsRepositoryImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 13: // com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel 
          return (T) new MeasurementChartViewModel(singletonCImpl.userPreferencesProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get());

          case 14: // com.lannera.aitrainer.presentation.AppViewModel 
          return (T) new AppViewModel(singletonCImpl.backendAuthRepositoryProvider.get(), singletonCImpl.provideFitnessAiApiProvider.get(), singletonCImpl.userPreferencesProvider.get());

          // ExportBackupViewModel takes eleven arguments, including the local and Google export
          // and backup gateways, the DriveConnection and the RestoreEngine. Calling get on the
          // engine's delegate here forces the restore chain to exist.
          case 15: // com.lannera.aitrainer.feature.profile.ExportBackupViewModel 
          return (T) new ExportBackupViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.subscriptionRepositoryImplProvider.get(), singletonCImpl.localExportGatewayImplProvider.get(), singletonCImpl.localBackupGatewayImplProvider.get(), singletonCImpl.googleExportGatewayImplProvider.get(), singletonCImpl.googleBackupGatewayImplProvider.get(), singletonCImpl.planRepositoryImplProvider.get(), singletonCImpl.backendAuthRepositoryProvider.get(), singletonCImpl.driveConnectionProvider.get(), singletonCImpl.provideEngineProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Holds the same class-name strings as the activity scope. The keys of getHiltViewModelMap and
     * getViewModelKeys must agree so the factory finds a provider for every key it knows.
     */
    private static final class LazyClassKeyProvider {
      static String com_lannera_aitrainer_core_design_TechniqueAiViewModel = "com.lannera.aitrainer.core.design.TechniqueAiViewModel";

      static String com_lannera_aitrainer_feature_profile_SettingsViewModel = "com.lannera.aitrainer.feature.profile.SettingsViewModel";

      static String com_lannera_aitrainer_feature_goals_GoalsViewModel = "com.lannera.aitrainer.feature.goals.GoalsViewModel";

      static String com_lannera_aitrainer_feature_history_HistoryViewModel = "com.lannera.aitrainer.feature.history.HistoryViewModel";

      static String com_lannera_aitrainer_feature_measurements_MeasurementsViewModel = "com.lannera.aitrainer.feature.measurements.MeasurementsViewModel";

      static String com_lannera_aitrainer_feature_workout_ReportViewModel = "com.lannera.aitrainer.feature.workout.ReportViewModel";

      static String com_lannera_aitrainer_feature_auth_AuthViewModel = "com.lannera.aitrainer.feature.auth.AuthViewModel";

      static String com_lannera_aitrainer_feature_workout_WorkoutViewModel = "com.lannera.aitrainer.feature.workout.WorkoutViewModel";

      static String com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel = "com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel";

      static String com_lannera_aitrainer_feature_home_HomeViewModel = "com.lannera.aitrainer.feature.home.HomeViewModel";

      static String com_lannera_aitrainer_navigation_NavShellViewModel = "com.lannera.aitrainer.navigation.NavShellViewModel";

      static String com_lannera_aitrainer_feature_profile_ProfileViewModel = "com.lannera.aitrainer.feature.profile.ProfileViewModel";

      static String com_lannera_aitrainer_feature_onboarding_OnboardingViewModel = "com.lannera.aitrainer.feature.onboarding.OnboardingViewModel";

      static String com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel = "com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel";

      static String com_lannera_aitrainer_presentation_AppViewModel = "com.lannera.aitrainer.presentation.AppViewModel";

      static String com_lannera_aitrainer_feature_profile_ExportBackupViewModel = "com.lannera.aitrainer.feature.profile.ExportBackupViewModel";

      TechniqueAiViewModel com_lannera_aitrainer_core_design_TechniqueAiViewModel2;

      SettingsViewModel com_lannera_aitrainer_feature_profile_SettingsViewModel2;

      GoalsViewModel com_lannera_aitrainer_feature_goals_GoalsViewModel2;

      HistoryViewModel com_lannera_aitrainer_feature_history_HistoryViewModel2;

      MeasurementsViewModel com_lannera_aitrainer_feature_measurements_MeasurementsViewModel2;

      ReportViewModel com_lannera_aitrainer_feature_workout_ReportViewModel2;

      AuthViewModel com_lannera_aitrainer_feature_auth_AuthViewModel2;

      WorkoutViewModel com_lannera_aitrainer_feature_workout_WorkoutViewModel2;

      SubscriptionPaymentViewModel com_lannera_aitrainer_feature_subscription_SubscriptionPaymentViewModel2;

      HomeViewModel com_lannera_aitrainer_feature_home_HomeViewModel2;

      NavShellViewModel com_lannera_aitrainer_navigation_NavShellViewModel2;

      ProfileViewModel com_lannera_aitrainer_feature_profile_ProfileViewModel2;

      OnboardingViewModel com_lannera_aitrainer_feature_onboarding_OnboardingViewModel2;

      MeasurementChartViewModel com_lannera_aitrainer_feature_measurements_MeasurementChartViewModel2;

      AppViewModel com_lannera_aitrainer_presentation_AppViewModel2;

      ExportBackupViewModel com_lannera_aitrainer_feature_profile_ExportBackupViewModel2;
    }
  }

  // Builds a view component. The View must be set to a non-null value before build(), or build()
  // throws an IllegalStateException.
  private static final class ViewCBuilder implements FinTrainerApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // View scope. It binds nothing of its own and only keeps references to its ancestor scopes.
  private static final class ViewCImpl extends FinTrainerApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Builds a fragment component under an activity component. The Fragment must be set to a
  // non-null value before build().
  private static final class FragmentCBuilder implements FinTrainerApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Fragment scope. It adds no bindings and forwards ViewModel factory requests to its activity.
  private static final class FragmentCImpl extends FinTrainerApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity so fragments get the same sixteen-key ViewModel setup as the
     * activity. Each call still builds a new factory-factory.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * A view created inside a fragment gets a component whose ancestors include this fragment,
     * unlike a plain view component, whose ancestors stop at the activity.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Builder for views hosted by a fragment. It requires a non-null View before build().
  private static final class ViewWithFragmentCBuilder implements FinTrainerApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Holds references to all four ancestor scopes and binds nothing itself.
  private static final class ViewWithFragmentCImpl extends FinTrainerApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Builds a service component directly under the singleton scope. The Service must be set to a
  // non-null value before build().
  private static final class ServiceCBuilder implements FinTrainerApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public FinTrainerApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Service scope. It keeps only the singleton reference, so services reach app-wide bindings but
  // no activity ones.
  private static final class ServiceCImpl extends FinTrainerApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
