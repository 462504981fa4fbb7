/*
 * Lays out the Hilt component tree as Dagger components and subcomponents. SingletonC is the root
 * and installs the application-wide modules. Each `...CBuilderModule` names a subcomponent and
 * binds Hilt's generic builder interface to that subcomponent's own Builder. Where a builder
 * module is installed decides the parent of that subcomponent. The chain runs SingletonC to
 * ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and ViewModelC, ActivityC to
 * FragmentC and ViewC, and FragmentC to ViewWithFragmentC. A child component can only be built
 * through a builder taken from its parent, and each child sees its parent's bindings.
 */
package com.lannera.aitrainer;

import com.lannera.aitrainer.core.backup.BackupWorkerEntryPoint;
import com.lannera.aitrainer.core.design.TechniqueAiViewModel_HiltModules;
import com.lannera.aitrainer.core.di.AiAgentModule;
import com.lannera.aitrainer.core.di.AiModule;
import com.lannera.aitrainer.core.di.DatabaseModule;
import com.lannera.aitrainer.core.di.ExportModule;
import com.lannera.aitrainer.core.di.NetworkModule;
import com.lannera.aitrainer.core.di.RepositoryModule;
import com.lannera.aitrainer.core.restore.StartupRecoveryEntryPoint;
import com.lannera.aitrainer.core.restore.StartupRecoveryModule;
import com.lannera.aitrainer.core.scheduler.ScheduleReceiver_GeneratedInjector;
import com.lannera.aitrainer.data.export.DriveConnectionModule;
import com.lannera.aitrainer.feature.auth.AuthViewModel_HiltModules;
import com.lannera.aitrainer.feature.goals.GoalsViewModel_HiltModules;
import com.lannera.aitrainer.feature.history.HistoryViewModel_HiltModules;
import com.lannera.aitrainer.feature.home.HomeViewModel_HiltModules;
import com.lannera.aitrainer.feature.measurements.MeasurementChartViewModel_HiltModules;
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel_HiltModules;
import com.lannera.aitrainer.feature.onboarding.OnboardingViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.ExportBackupViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.ProfileViewModel_HiltModules;
import com.lannera.aitrainer.feature.profile.SettingsViewModel_HiltModules;
import com.lannera.aitrainer.feature.subscription.SubscriptionPaymentViewModel_HiltModules;
import com.lannera.aitrainer.feature.workout.ReportViewModel_HiltModules;
import com.lannera.aitrainer.feature.workout.WorkoutViewModel_HiltModules;
import com.lannera.aitrainer.navigation.NavShellViewModel_HiltModules;
import com.lannera.aitrainer.presentation.AppViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class FinTrainerApp_HiltComponents {
  /**
   * Private constructor, so the class only serves as a namespace for the nested components and
   * modules.
   */
  private FinTrainerApp_HiltComponents() {
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC becomes a child of the fragment component
   * and inherits fragment, activity and singleton bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes every fragment component a child of the activity
   * component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed in ActivityC, so plain view components share the activity's bindings but not
   * any fragment's.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so view-model components hang under the
   * retained component and cannot see activity-scoped bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each activity component is built from the retained
   * component above it.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes the retained component the first level below the
   * application root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC beside the retained-component builder, so service components sit
   * directly under the root and never under an activity.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * A leaf subcomponent with no modules of its own; every binding it offers comes from FragmentC
   * and the components above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger implements this Builder; its setter and build methods come from the Hilt interface it
     * extends, and ViewWithFragmentCBuilderModule exposes it under that interface type.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * FragmentC installs the builder for views inside fragments. Through
   * ViewWithFragmentComponentBuilderEntryPoint, Hilt's view manager fetches that builder. Through
   * DefaultViewModelFactories.FragmentEntryPoint, fragments get their default view-model factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Builder bound to FragmentComponentBuilder by FragmentCBuilderModule, which lives in
     * ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A leaf with no modules, so it offers only what ActivityC and its ancestors bind.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder bound to ViewComponentBuilder by ViewCBuilderModule in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule here contributes one view model's binding, which HiltViewModelFactory reads
   * through ViewModelFactoriesEntryPoint. The same sixteen view models also appear as KeyModules
   * in ActivityRetainedC. A view model listed in only one of the two places cannot be produced by
   * the factory.
   */
  @Subcomponent(
      modules = {
          AppViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          ExportBackupViewModel_HiltModules.BindsModule.class,
          GoalsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          MeasurementChartViewModel_HiltModules.BindsModule.class,
          MeasurementsViewModel_HiltModules.BindsModule.class,
          NavShellViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SubscriptionPaymentViewModel_HiltModules.BindsModule.class,
          TechniqueAiViewModel_HiltModules.BindsModule.class,
          WorkoutViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Builder bound to ViewModelComponentBuilder in ActivityRetainedC, so a fresh ViewModelC is
    // built under the retained component for each view model.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * ActivityC implements MainActivity_GeneratedInjector, so MainActivity's injected fields come
   * from this component and its ancestors. The entry-point interfaces let Hilt's managers pull the
   * fragment builder, the view builder and the view-model factory pieces out of it.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Builder bound to ActivityComponentBuilder by ActivityCBuilderModule in ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * The KeyModules list the view-model keys that the factory accepts.
   * HiltWrapper_SavedStateHandleModule supplies a SavedStateHandle to children, and the lifecycle
   * module plus the lifecycle entry point expose the retained lifecycle. Bindings placed here
   * outlive a single ActivityC, since that activity sits below this component.
   */
  @Subcomponent(
      modules = {
          AppViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          ExportBackupViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          GoalsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          MeasurementChartViewModel_HiltModules.KeyModule.class,
          MeasurementsViewModel_HiltModules.KeyModule.class,
          NavShellViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SubscriptionPaymentViewModel_HiltModules.KeyModule.class,
          TechniqueAiViewModel_HiltModules.KeyModule.class,
          WorkoutViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Builder bound to ActivityRetainedComponentBuilder in SingletonC and reached through
    // HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service components get no modules of their own, so services see only singleton bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Builder reached through ServiceComponentManager.ServiceComponentBuilderEntryPoint on
     * SingletonC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AiAgentModule.class,
          AiModule.class,
          ApplicationContextModule.class,
          DatabaseModule.class,
          DriveConnectionModule.class,
          ExportModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          StartupRecoveryModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FinTrainerApp_GeneratedInjector, BackupWorkerEntryPoint, StartupRecoveryEntryPoint, ScheduleReceiver_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }
}
