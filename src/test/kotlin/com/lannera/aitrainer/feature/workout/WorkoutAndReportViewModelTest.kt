/*
 * Drives a workout from start to report, and the report's plan adaptation, through
 * WorkoutViewModel and ReportViewModel over a real data layer seeded with a hypertrophy plan.
 * Dispatchers.Main is replaced by one executor thread, and the test bodies run on that same thread
 * through runBlocking(main). View-model coroutines therefore only progress while a test body is
 * suspended, as in eventually's delay. The workout tests start a session in the repository,
 * complete sets or none, and confirm an early finish, then check history, achievements, backup
 * work and the shared ReportHolder. The adaptation tests store a pending rest change on a finished
 * session and apply or decline it through the report view model.
 */
package com.lannera.aitrainer.feature.workout

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer
import com.lannera.aitrainer.data.repository.HealthRepositoryImpl
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.presentation.ReportHolder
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
    private lateinit var data: RealDataLayer
    /**
     * Shared by both view models; the workout test checks that the finished report lands here.
     */
    private val holder = ReportHolder()
    /**
     * Every view model built is recorded so tearDown can cancel its scope.
     */
    private val viewModels = mutableListOf<ViewModel>()
    /**
     * A single thread used both as Dispatchers.Main and as the test bodies' dispatcher.
     */
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    @Before
    fun setUp() = runBlocking {
        // viewModelScope dispatches on Dispatchers.Main, so this moves all view-model work onto
        // that one thread.
        Dispatchers.setMain(main)
        // A test WorkManager, so backup work can be enqueued and then queried by tag.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        data = RealDataLayer(context).apply { seedPlan(GoalType.HYPERTROPHY, "glutes", "shoulders") }
    }

    @After
    fun tearDown() {
        // Cancelled before the database closes and before Main is reset, so no view-model
        // coroutine runs against either.
        viewModels.forEach { it.viewModelScope.cancel() }
        data.db.close()
        Dispatchers.resetMain()
        // The executor thread is closed only after Main no longer points at it.
        main.close()
    }

    /**
     * The first workout still scheduled in the current plan; first throws if there is none.
     */
    private suspend fun nextPlanned(): ScheduledWorkout =
        data.plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }

    private fun workoutViewModel() = data.run {
        WorkoutViewModel(context, workouts, plans, prefs, history, achievements, holder).also { viewModels += it }
    }

    private fun reportViewModel() = data.run {
        ReportViewModel(
            context, holder, subscriptions, analysis, gateway, profiles, goals, HealthRepositoryImpl(),
            plans, history, AiExerciseLocalizer(context), prefs, SavedStateHandle(), coordinator,
            GuardedWorkoutAnalysis(history, gateway),
        ).also { viewModels += it }
    }

    /**
     * Reads every 20 ms until the result is non-null, failing after 10 s; the delay also frees the
     * shared thread so view-model coroutines run between reads.
     */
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
        // With automatic backup after each workout, finishing should enqueue work under the
        // fitness_ai_backup tag.
        data.prefs.setBackupAutoEnabled(true)
        data.prefs.setBackupFrequency(BackupFrequency.AFTER_WORKOUT)
        val planned = nextPlanned()
        // The session is started in the repository first; the view model then picks it up as the
        // active session.
        data.workouts.startWorkout(planned.id)
        val viewModel = workoutViewModel()
        val session = eventually { viewModel.state.value.session }
        assertEquals(planned.id, session.planId)
        assertTrue(viewModel.state.value.headerPrimary.isNotBlank())

        val first = session.exercises.first()
        // Only the first exercise's sets are completed, leaving the later exercises open.
        first.sets.forEach { set ->
            viewModel.completeSet(set.id, set.plannedReps, set.plannedWeightKg, 8, false)
            // Each completed set starts the rest and is stored with it.
            eventually<Any> {
                data.workouts.observeActiveSession().first()?.exercises?.first()?.sets
                    ?.firstOrNull { it.id == set.id && it.completed }
            }
        }
        // The last completed set left the rest timer running.
        assertTrue(viewModel.state.value.isResting)
        assertTrue(viewModel.state.value.restSecondsLeft > 0)

        // Later exercises are still open, so finishing asks first; the confirmed early finish
        // still saves the completed sets.
        viewModel.finish { error("finished without confirmation") }
        // With exercises still open, finishing shows the confirmation instead of calling back.
        eventually { viewModel.state.value.showFinishWithoutSaveConfirm.takeIf { it } }
        val finished = CompletableDeferred<WorkoutReport>()
        // The discard callback fails the test, since completed sets exist.
        viewModel.confirmEarlyFinish(onReport = { finished.complete(it) }, onDiscarded = { error("discarded") })
        val report = withTimeout(10_000) { finished.await() }

        assertEquals(session.id, report.sessionId)
        // completedSets counts exactly the first exercise's sets.
        assertEquals(first.sets.size, report.completedSets)
        // The report is analysed locally and carries that analysis.
        assertEquals(AnalysisSource.LOCAL, report.analysisSource)
        assertNotNull(report.localAnalysis)
        // The same instance, not a copy, goes into the shared holder.
        assertSame(report, holder.lastReport)
        // The active session is cleared.
        assertNull(data.workouts.observeActiveSession().first())
        // History holds just this session; single throws on any other count.
        assertEquals(session.id, data.history.observeHistory().first().single().id)
        // The stored history detail keeps the report's local summary.
        assertEquals(report.localAnalysis?.summary, data.history.getDetail(session.id)?.report?.localAnalysis?.summary)
        assertTrue(report.newAchievementRecords.isNotEmpty())
        // The number of stored cards equals the report's new achievement records.
        assertEquals(report.newAchievementRecords.size, data.achievements.observeCards().first().size)
        val backups = WorkManager.getInstance(context).getWorkInfosByTag("fitness_ai_backup").get()
        // At least one backup job was enqueued under the backup tag.
        assertTrue(backups.isNotEmpty())
    }

    @Test
    fun earlyFinishWithoutAnyCompletedSetDiscardsTheWorkout() = runBlocking(main) {
        data.workouts.startWorkout(nextPlanned().id)
        val viewModel = workoutViewModel()
        eventually { viewModel.state.value.session }

        viewModel.finish { error("finished without confirmation") }
        // Read with no wait, so this relies on finish setting the flag before it returns.
        assertTrue(viewModel.state.value.showFinishWithoutSaveConfirm)
        val discarded = CompletableDeferred<Unit>()
        // With no completed set, the early finish must discard the workout and never report.
        viewModel.confirmEarlyFinish(onReport = { error("nothing to report") }, onDiscarded = { discarded.complete(Unit) })
        withTimeout(10_000) { discarded.await() }

        assertNull(data.workouts.observeActiveSession().first())
        // Nothing reaches history, and the view model drops its session too.
        assertTrue(data.history.observeHistory().first().isEmpty())
        assertNull(viewModel.state.value.session)
    }

    /** Finishes the next planned workout and stores a pending adaptation adding 30 s of rest. */
    private suspend fun reportWithPendingAdaptation(): Pair<WorkoutSession, ScheduledWorkout> {
        // Destructured as planned then done; the function itself returns them the other way round,
        // as session and planned workout.
        val (planned, done) = data.startAndCompleteNext()
        // Finishing produces the report that the history entry stores.
        val report = data.workouts.finishWorkout(done)
        data.history.addEntry(report, done.title)
        val exercise = planned.exercises.first()
        // Raises the first planned exercise's rest by 30 s from its current value, marked as
        // automatically applicable.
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
        // A null result would mean no history entry took the adaptation.
        assertNotNull(
            data.history.updatePlanAdaptation(
                done.id,
                AiPlanAdaptationRecord(planSummary = "More rest", proposedChanges = listOf(change), targetWorkoutId = planned.id),
            )
        )
        return done to planned
    }

    /**
     * single throws unless the plan holds exactly one workout with this id.
     */
    private suspend fun plannedRest(workoutId: String): Int =
        data.plans.observeCurrentPlan().first()!!.workouts.single { it.id == workoutId }.exercises.first().restSec

    @Test
    fun applyingTheReportAdaptationChangesThePlannedWorkout() = runBlocking(main) {
        val (session, planned) = reportWithPendingAdaptation()
        val viewModel = reportViewModel()
        viewModel.openReport(session.id)
        // Waits for the opened report to carry the stored adaptation.
        val shown = eventually { viewModel.state.value.takeIf { it.report?.planAdaptation != null } }
        // The one rest change passes validation, and the record's summary becomes the preview
        // text.
        assertEquals(1, shown.validatedPlanChangeCount)
        assertEquals("More rest", shown.planPreviewExplanation)

        viewModel.applyAdjustments()
        val applied = eventually {
            // Waits until the decision turns ACCEPTED in the state.
            viewModel.state.value.report?.planAdaptation?.takeIf { it.decision == AiPlanDecision.ACCEPTED }
        }
        assertEquals("SUCCESS", applied.applicationResult)
        // Exactly one mutation was made to the plan.
        assertEquals(1, applied.mutations.size)
        // For example, a planned rest of 90 s must now read 120 s in the planned workout.
        assertEquals(planned.exercises.first().restSec + 30, plannedRest(planned.id))
        // The decision is stored in history too, not only in the state.
        assertEquals(AiPlanDecision.ACCEPTED, data.history.getDetail(session.id)?.report?.planAdaptation?.decision)
        assertTrue(viewModel.state.value.adjustmentsApplied)
    }

    @Test
    fun decliningTheReportAdaptationKeepsThePlan() = runBlocking(main) {
        val (session, planned) = reportWithPendingAdaptation()
        val viewModel = reportViewModel()
        viewModel.openReport(session.id)
        eventually { viewModel.state.value.report?.planAdaptation }

        // Declining must leave the plan as it was.
        viewModel.rejectAdjustments()
        eventually {
            viewModel.state.value.report?.planAdaptation?.takeIf { it.decision == AiPlanDecision.DECLINED }
        }
        // The rest stays at its planned value.
        assertEquals(planned.exercises.first().restSec, plannedRest(planned.id))
        // DECLINED is stored in history, and adjustmentsApplied stays false.
        assertEquals(AiPlanDecision.DECLINED, data.history.getDetail(session.id)?.report?.planAdaptation?.decision)
        assertFalse(viewModel.state.value.adjustmentsApplied)
    }
}
