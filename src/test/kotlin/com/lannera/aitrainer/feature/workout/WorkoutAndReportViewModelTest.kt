package com.lannera.aitrainer.feature.workout

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.time.SystemAppClock
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer
import com.lannera.aitrainer.data.ai.BackendAiGateway
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.data.ai.WorkoutAnalysisServiceImpl
import com.lannera.aitrainer.data.energy.EnergyReserveRepository
import com.lannera.aitrainer.data.repository.AchievementRepositoryImpl
import com.lannera.aitrainer.data.repository.GoalsRepositoryImpl
import com.lannera.aitrainer.data.repository.HealthRepositoryImpl
import com.lannera.aitrainer.data.repository.HistoryRepositoryImpl
import com.lannera.aitrainer.data.repository.MeasurementRepositoryImpl
import com.lannera.aitrainer.data.repository.PlanRepositoryImpl
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.data.repository.WorkoutRepositoryImpl
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.presentation.ReportHolder
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The active workout and its report, driven through their view models over the real repositories
 * (in-memory Room, a fresh DataStore). One thread stands in for the main thread: the view models'
 * coroutines and the test bodies run on it, with real delays.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class WorkoutAndReportViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: FinDatabase
    private lateinit var prefs: UserPreferences
    private lateinit var profiles: ProfileRepositoryImpl
    private lateinit var goals: GoalsRepositoryImpl
    private lateinit var plans: PlanRepositoryImpl
    private lateinit var workouts: WorkoutRepositoryImpl
    private lateinit var achievements: AchievementRepositoryImpl
    private lateinit var history: HistoryRepositoryImpl
    private lateinit var gateway: BackendAiGateway
    private lateinit var analysis: WorkoutAnalysisServiceImpl
    private lateinit var coordinator: WorkoutStartAdaptCoordinator
    private val holder = ReportHolder()
    private val viewModels = mutableListOf<ViewModel>()
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    @Before
    fun setUp() = runBlocking {
        Dispatchers.setMain(main)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("test_${UUID.randomUUID()}") }
        )
        profiles = ProfileRepositoryImpl(db.userProfileDao())
        val analyzer = LocalRuleBasedAnalyzer()
        goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, analyzer, prefs)
        achievements = AchievementRepositoryImpl(db.achievementDao())
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), achievements)
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())
        gateway = BackendAiGateway(NetworkModule.provideAiGatewayApi(retrofit), prefs, AiExerciseLocalizer(context))
        analysis = WorkoutAnalysisServiceImpl(analyzer, gateway)
        coordinator = WorkoutStartAdaptCoordinator(db.workoutSessionDao())
        workouts = WorkoutRepositoryImpl(
            db.workoutSessionDao(), prefs, profiles, goals, SubscriptionRepositoryImpl(prefs), HealthRepositoryImpl(),
            analysis, plans, EnergyReserveRepository(prefs, SystemAppClock()), coordinator,
        )
        history = HistoryRepositoryImpl(db.workoutHistoryDao(), MeasurementRepositoryImpl(prefs, profiles), context, db)

        val profile = UserProfile(workoutsPerWeek = 3, sessionDurationMin = 45, onboardingCompleted = true)
        profiles.saveProfile(profile)
        goals.saveGoalsMatrix(
            GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.HYPERTROPHY, muscleGroups = listOf("glutes", "shoulders")))
        )
        plans.generatePlan(profile, goals.observeGoals().first())
        Unit
    }

    @After
    fun tearDown() {
        viewModels.forEach { it.viewModelScope.cancel() }
        db.close()
        Dispatchers.resetMain()
        main.close()
    }

    private suspend fun nextPlanned(): ScheduledWorkout =
        plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }

    private fun workoutViewModel() =
        WorkoutViewModel(context, workouts, plans, prefs, history, achievements, holder).also { viewModels += it }

    private fun reportViewModel() = ReportViewModel(
        context, holder, SubscriptionRepositoryImpl(prefs), analysis, gateway, profiles, goals, HealthRepositoryImpl(),
        plans, history, AiExerciseLocalizer(context), prefs, SavedStateHandle(), coordinator,
        GuardedWorkoutAnalysis(history, gateway),
    ).also { viewModels += it }

    private suspend fun <T> eventually(read: suspend () -> T?): T = withTimeout(10_000) {
        var value = read()
        while (value == null) {
            delay(20)
            value = read()
        }
        value
    }

    @Test
    fun setsCompletedOnThePageAreFinishedIntoHistoryAchievementsBackupAndReport() = runBlocking(main) {
        prefs.setBackupAutoEnabled(true)
        prefs.setBackupFrequency(BackupFrequency.AFTER_WORKOUT)
        val planned = nextPlanned()
        workouts.startWorkout(planned.id)
        val viewModel = workoutViewModel()
        val session = eventually { viewModel.state.value.session }
        assertEquals(planned.id, session.planId)
        assertTrue(viewModel.state.value.headerPrimary.isNotBlank())

        val first = session.exercises.first()
        first.sets.forEach { set ->
            viewModel.completeSet(set.id, set.plannedReps, set.plannedWeightKg, 8, false)
            // Each completed set starts the rest and is stored with it.
            eventually<Any> {
                workouts.observeActiveSession().first()?.exercises?.first()?.sets
                    ?.firstOrNull { it.id == set.id && it.completed }
            }
        }
        assertTrue(viewModel.state.value.isResting)
        assertTrue(viewModel.state.value.restSecondsLeft > 0)

        // Later exercises are still open, so finishing asks first; the confirmed early finish
        // still saves the completed sets.
        viewModel.finish { error("finished without confirmation") }
        eventually { viewModel.state.value.showFinishWithoutSaveConfirm.takeIf { it } }
        val finished = CompletableDeferred<WorkoutReport>()
        viewModel.confirmEarlyFinish(onReport = { finished.complete(it) }, onDiscarded = { error("discarded") })
        val report = withTimeout(10_000) { finished.await() }

        assertEquals(session.id, report.sessionId)
        assertEquals(first.sets.size, report.completedSets)
        assertEquals(AnalysisSource.LOCAL, report.analysisSource)
        assertNotNull(report.localAnalysis)
        assertSame(report, holder.lastReport)
        assertNull(workouts.observeActiveSession().first())
        assertEquals(session.id, history.observeHistory().first().single().id)
        assertEquals(report.localAnalysis?.summary, history.getDetail(session.id)?.report?.localAnalysis?.summary)
        assertTrue(report.newAchievementRecords.isNotEmpty())
        assertEquals(report.newAchievementRecords.size, achievements.observeCards().first().size)
        val backups = WorkManager.getInstance(context).getWorkInfosByTag("fitness_ai_backup").get()
        assertTrue(backups.isNotEmpty())
    }

    @Test
    fun earlyFinishWithoutAnyCompletedSetDiscardsTheWorkout() = runBlocking(main) {
        workouts.startWorkout(nextPlanned().id)
        val viewModel = workoutViewModel()
        eventually { viewModel.state.value.session }

        viewModel.finish { error("finished without confirmation") }
        assertTrue(viewModel.state.value.showFinishWithoutSaveConfirm)
        val discarded = CompletableDeferred<Unit>()
        viewModel.confirmEarlyFinish(onReport = { error("nothing to report") }, onDiscarded = { discarded.complete(Unit) })
        withTimeout(10_000) { discarded.await() }

        assertNull(workouts.observeActiveSession().first())
        assertTrue(history.observeHistory().first().isEmpty())
        assertNull(viewModel.state.value.session)
    }

    /** Finishes the next planned workout and stores a pending adaptation adding 30 s of rest. */
    private suspend fun reportWithPendingAdaptation(): Pair<WorkoutSession, ScheduledWorkout> {
        val planned = nextPlanned()
        val started = workouts.startWorkout(planned.id)
        val done = started.copy(
            exercises = started.exercises.map { exercise ->
                exercise.copy(sets = exercise.sets.map { it.copy(actualReps = it.plannedReps, rpe = 7, completed = true) })
            },
        )
        workouts.saveSession(done)
        val report = workouts.finishWorkout(done)
        history.addEntry(report, done.title)
        val exercise = planned.exercises.first()
        val change = AiPlanStructuredChange(
            action = "increase",
            exerciseId = exercise.id,
            changeId = "rest-1",
            targetType = "exercise",
            field = "rest_sec",
            beforeValue = exercise.restSec.toDouble(),
            afterValue = (exercise.restSec + 30).toDouble(),
            unit = "sec",
            automaticallyApplicable = true,
        )
        assertNotNull(
            history.updatePlanAdaptation(
                done.id,
                AiPlanAdaptationRecord(planSummary = "More rest", proposedChanges = listOf(change), targetWorkoutId = planned.id),
            )
        )
        return done to planned
    }

    private suspend fun plannedRest(workoutId: String): Int =
        plans.observeCurrentPlan().first()!!.workouts.single { it.id == workoutId }.exercises.first().restSec

    @Test
    fun applyingTheReportAdaptationChangesThePlannedWorkout() = runBlocking(main) {
        val (session, planned) = reportWithPendingAdaptation()
        val viewModel = reportViewModel()
        viewModel.openReport(session.id)
        val shown = eventually { viewModel.state.value.takeIf { it.report?.planAdaptation != null } }
        assertEquals(1, shown.validatedPlanChangeCount)
        assertEquals("More rest", shown.planPreviewExplanation)

        viewModel.applyAdjustments()
        val applied = eventually {
            viewModel.state.value.report?.planAdaptation?.takeIf { it.decision == AiPlanDecision.ACCEPTED }
        }
        assertEquals("SUCCESS", applied.applicationResult)
        assertEquals(1, applied.mutations.size)
        assertEquals(planned.exercises.first().restSec + 30, plannedRest(planned.id))
        assertEquals(AiPlanDecision.ACCEPTED, history.getDetail(session.id)?.report?.planAdaptation?.decision)
        assertTrue(viewModel.state.value.adjustmentsApplied)
    }

    @Test
    fun decliningTheReportAdaptationKeepsThePlan() = runBlocking(main) {
        val (session, planned) = reportWithPendingAdaptation()
        val viewModel = reportViewModel()
        viewModel.openReport(session.id)
        eventually { viewModel.state.value.report?.planAdaptation }

        viewModel.rejectAdjustments()
        eventually {
            viewModel.state.value.report?.planAdaptation?.takeIf { it.decision == AiPlanDecision.DECLINED }
        }
        assertEquals(planned.exercises.first().restSec, plannedRest(planned.id))
        assertEquals(AiPlanDecision.DECLINED, history.getDetail(session.id)?.report?.planAdaptation?.decision)
        assertFalse(viewModel.state.value.adjustmentsApplied)
    }
}
