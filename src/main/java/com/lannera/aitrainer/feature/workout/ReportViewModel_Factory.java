/*
 * Builds a ReportViewModel from fifteen dependencies, each held by its own provider and passed by
 * position. The injector creates the factory once, via create or the constructor, and keeps the
 * providers unresolved. Each get call resolves all fifteen in field declaration order and passes
 * them to newInstance, the only place the ReportViewModel constructor is invoked. No other state
 * is kept, so successive calls are independent of one another.
 */
package com.lannera.aitrainer.feature.workout;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer;
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis;
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator;
import com.lannera.aitrainer.domain.ai.AiGateway;
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService;
import com.lannera.aitrainer.domain.repository.GoalsRepository;
import com.lannera.aitrainer.domain.repository.HealthRepository;
import com.lannera.aitrainer.domain.repository.HistoryRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.ProfileRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;
import com.lannera.aitrainer.presentation.ReportHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  /**
   * Providers are stored rather than resolved values, so nothing is built when the factory is
   * created and all resolution is deferred to get.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ReportHolder> reportHolderProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider;

  private final Provider<AiGateway> aiGatewayProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<GoalsRepository> goalsRepositoryProvider;

  private final Provider<HealthRepository> healthRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<AiExerciseLocalizer> exerciseLocalizerProvider;

  private final Provider<UserPreferences> prefsProvider;

  /**
   * Like the other providers, this one is resolved anew on each get, so the factory never reuses
   * one SavedStateHandle across view models.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider;

  private final Provider<GuardedWorkoutAnalysis> guardedAnalysisProvider;

  /**
   * Takes the same fifteen providers, in the same order, that create forwards to it by position.
   */
  public ReportViewModel_Factory(Provider<Context> contextProvider,
      Provider<ReportHolder> reportHolderProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider,
      Provider<AiGateway> aiGatewayProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<HealthRepository> healthRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AiExerciseLocalizer> exerciseLocalizerProvider,
      Provider<UserPreferences> prefsProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider,
      Provider<GuardedWorkoutAnalysis> guardedAnalysisProvider) {
    // Assignments only, with no provider invoked here, so a provider that would fail does so only
    // on the first get.
    this.contextProvider = contextProvider;
    this.reportHolderProvider = reportHolderProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.workoutAnalysisServiceProvider = workoutAnalysisServiceProvider;
    this.aiGatewayProvider = aiGatewayProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.goalsRepositoryProvider = goalsRepositoryProvider;
    this.healthRepositoryProvider = healthRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.exerciseLocalizerProvider = exerciseLocalizerProvider;
    this.prefsProvider = prefsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.startAdaptCoordinatorProvider = startAdaptCoordinatorProvider;
    this.guardedAnalysisProvider = guardedAnalysisProvider;
  }

  /**
   * Resolves every provider before constructing, even ones the view model may use only later. If
   * any provider throws, no view model is created and the exception propagates from get. Each
   * successful call yields a fresh ReportViewModel.
   */
  @Override
  public ReportViewModel get() {
    // Arguments follow field declaration order. Each of the fifteen parameter types of newInstance
    // is distinct, so a reordering here fails to compile rather than silently swapping
    // dependencies.
    return newInstance(contextProvider.get(), reportHolderProvider.get(), subscriptionRepositoryProvider.get(), workoutAnalysisServiceProvider.get(), aiGatewayProvider.get(), profileRepositoryProvider.get(), goalsRepositoryProvider.get(), healthRepositoryProvider.get(), planRepositoryProvider.get(), historyRepositoryProvider.get(), exerciseLocalizerProvider.get(), prefsProvider.get(), savedStateHandleProvider.get(), startAdaptCoordinatorProvider.get(), guardedAnalysisProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same fifteen providers in the same order.
   */
  public static ReportViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ReportHolder> reportHolderProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WorkoutAnalysisService> workoutAnalysisServiceProvider,
      Provider<AiGateway> aiGatewayProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<GoalsRepository> goalsRepositoryProvider,
      Provider<HealthRepository> healthRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AiExerciseLocalizer> exerciseLocalizerProvider,
      Provider<UserPreferences> prefsProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WorkoutStartAdaptCoordinator> startAdaptCoordinatorProvider,
      Provider<GuardedWorkoutAnalysis> guardedAnalysisProvider) {
    return new ReportViewModel_Factory(contextProvider, reportHolderProvider, subscriptionRepositoryProvider, workoutAnalysisServiceProvider, aiGatewayProvider, profileRepositoryProvider, goalsRepositoryProvider, healthRepositoryProvider, planRepositoryProvider, historyRepositoryProvider, exerciseLocalizerProvider, prefsProvider, savedStateHandleProvider, startAdaptCoordinatorProvider, guardedAnalysisProvider);
  }

  /**
   * Builds a ReportViewModel directly from already-resolved instances, with no providers involved.
   * Its parameter list mirrors the ReportViewModel constructor one to one, so both must change
   * together.
   */
  public static ReportViewModel newInstance(Context context, ReportHolder reportHolder,
      SubscriptionRepository subscriptionRepository, WorkoutAnalysisService workoutAnalysisService,
      AiGateway aiGateway, ProfileRepository profileRepository, GoalsRepository goalsRepository,
      HealthRepository healthRepository, PlanRepository planRepository,
      HistoryRepository historyRepository, AiExerciseLocalizer exerciseLocalizer,
      UserPreferences prefs, SavedStateHandle savedStateHandle,
      WorkoutStartAdaptCoordinator startAdaptCoordinator,
      GuardedWorkoutAnalysis guardedAnalysis) {
    return new ReportViewModel(context, reportHolder, subscriptionRepository, workoutAnalysisService, aiGateway, profileRepository, goalsRepository, healthRepository, planRepository, historyRepository, exerciseLocalizer, prefs, savedStateHandle, startAdaptCoordinator, guardedAnalysis);
  }
}
