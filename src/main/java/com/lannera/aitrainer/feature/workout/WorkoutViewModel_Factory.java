/*
 * Builds a WorkoutViewModel from seven dependencies: the context, the workout, plan, history and
 * achievement repositories, user preferences and the report holder. The injector keeps one factory
 * whose providers stay unresolved until get. get asks each provider once per call, in field order,
 * and passes the results to newInstance, the single point that invokes the WorkoutViewModel
 * constructor.
 */
package com.lannera.aitrainer.feature.workout;

import android.content.Context;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.domain.repository.AchievementRepository;
import com.lannera.aitrainer.domain.repository.HistoryRepository;
import com.lannera.aitrainer.domain.repository.PlanRepository;
import com.lannera.aitrainer.domain.repository.WorkoutRepository;
import com.lannera.aitrainer.presentation.ReportHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkoutViewModel_Factory implements Factory<WorkoutViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkoutRepository> workoutRepositoryProvider;

  private final Provider<PlanRepository> planRepositoryProvider;

  private final Provider<UserPreferences> prefsProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<AchievementRepository> achievementRepositoryProvider;

  /**
   * ReportViewModel_Factory also depends on the ReportHolder type. Whether both view models
   * receive one shared holder depends on how that provider is bound.
   */
  private final Provider<ReportHolder> reportHolderProvider;

  public WorkoutViewModel_Factory(Provider<Context> contextProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider, Provider<UserPreferences> prefsProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<ReportHolder> reportHolderProvider) {
    this.contextProvider = contextProvider;
    this.workoutRepositoryProvider = workoutRepositoryProvider;
    this.planRepositoryProvider = planRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.achievementRepositoryProvider = achievementRepositoryProvider;
    this.reportHolderProvider = reportHolderProvider;
  }

  /**
   * Each call creates a new WorkoutViewModel after resolving all seven providers. An exception
   * from any provider propagates and aborts construction.
   */
  @Override
  public WorkoutViewModel get() {
    return newInstance(contextProvider.get(), workoutRepositoryProvider.get(), planRepositoryProvider.get(), prefsProvider.get(), historyRepositoryProvider.get(), achievementRepositoryProvider.get(), reportHolderProvider.get());
  }

  /**
   * Static equivalent of the constructor, forwarding the seven providers in the same order.
   */
  public static WorkoutViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WorkoutRepository> workoutRepositoryProvider,
      Provider<PlanRepository> planRepositoryProvider, Provider<UserPreferences> prefsProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<ReportHolder> reportHolderProvider) {
    return new WorkoutViewModel_Factory(contextProvider, workoutRepositoryProvider, planRepositoryProvider, prefsProvider, historyRepositoryProvider, achievementRepositoryProvider, reportHolderProvider);
  }

  /**
   * Constructs directly from resolved instances with no providers involved. The parameter types
   * are all distinct, so an argument swap in get fails to compile.
   */
  public static WorkoutViewModel newInstance(Context context,
      WorkoutRepository workoutRepository, PlanRepository planRepository,
      UserPreferences prefs, HistoryRepository historyRepository,
      AchievementRepository achievementRepository, ReportHolder reportHolder) {
    return new WorkoutViewModel(context, workoutRepository, planRepository, prefs, historyRepository, achievementRepository, reportHolder);
  }
}
