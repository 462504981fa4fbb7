/*
 * Runs the workout flow on a RealDataLayer seeded with a hypertrophy plan and checks each store
 * the flow touches. The flow starts and completes the next planned workout, finishes it, records
 * achievements and adds a history entry. The order matters, because finishWorkout produces the
 * report and session snapshot that recordWorkout and addEntry consume. Separate cases show that an
 * exercise logged twice in one session keeps only its better record. They also show that the
 * energy reserve drops after a finished workout and can be set by hand.
 */
package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutRepositoryImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: RealDataLayer

    @Before
    fun setUp() = runBlocking {
        data = RealDataLayer(context).apply { seedPlan(GoalType.HYPERTROPHY, "glutes", "shoulders") }
    }

    @After
    fun tearDown() = data.db.close()

    @Test
    fun finishingAPlannedWorkoutStoresHistoryAchievementsAndLocalReport() = runBlocking {
        val (planned, session) = data.startAndCompleteNext()
        assertEquals(planned.id, session.planId)
        assertEquals(session.id, data.workouts.observeActiveSession().first()?.id)

        val report = data.workouts.finishWorkout(session)
        // recordWorkout needs the report's session snapshot, and its returned records are copied
        // into the report before addEntry so the history item can flag a new record.
        val records = data.achievements.recordWorkout(report.sessionSnapshot!!)
        data.history.addEntry(report.copy(newAchievementRecords = records), session.title)

        assertNull(data.workouts.observeActiveSession().first())
        assertEquals(AnalysisSource.LOCAL, report.analysisSource)
        assertNotNull(report.localAnalysis)
        assertEquals(report.totalSets, report.completedSets)
        // The finished session is kept as COMPLETED, and its plan workout is marked done.
        val stored = data.db.workoutSessionDao().get(session.id)!!
        assertEquals(SessionStatus.COMPLETED.name, stored.status)
        val plan = data.plans.observeCurrentPlan().first()!!
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_COMPLETED, plan.workouts.first { it.id == planned.id }.status)

        assertTrue(records.isNotEmpty())
        // There is one achievement card per returned record.
        assertEquals(records.size, data.achievements.observeCards().first().size)
        val item = data.history.observeHistory().first().single()
        assertEquals(session.id, item.id)
        assertTrue(item.hasNewAchievementRecord)
        val detail = data.history.getDetail(session.id)!!
        assertEquals(report.localAnalysis?.summary, detail.report?.localAnalysis?.summary)
        assertEquals(session.id, detail.session?.id)
    }

    @Test
    fun anExerciseDoneTwiceKeepsItsBetterRecord() = runBlocking {
        val squat = PlannedExercise(slug = "squat", name = "Squat", targetMuscle = "quads", plannedSets = 1,
            plannedReps = "10", plannedWeightKg = 60f, restSec = 90, techniqueTip = "")
        // Builds one completed set of 10 reps at the given weight, with the planned and actual
        // values equal.
        fun done(kg: Float) = ActiveExercise(squat, listOf(
            WorkoutSetLog(setNumber = 1, plannedReps = 10, plannedWeightKg = kg, actualReps = 10, actualWeightKg = kg, completed = true)))

        val changes = data.achievements.recordWorkout(
            WorkoutSession(planId = null, title = "Legs", finishedAtMillis = 1L, exercises = listOf(done(60f), done(40f)))
        )

        // The record value matches reps times weight: 10 × 60 = 600 beats 10 × 40 = 400, and only
        // one change comes back for the squat slug.
        assertEquals(listOf(600f), changes.map { it.newValue })
        assertEquals(600f, data.achievements.recordsForExercises(listOf("squat")).getValue("squat").recordValue)
    }

    @Test
    fun energyReserveDropsAfterAWorkoutAndCanBeSetByHand() = runBlocking {
        // A fresh data layer starts with a full reserve of 100.
        assertEquals(100, data.energy.summary().value)
        val (_, session) = data.startAndCompleteNext()
        data.workouts.finishWorkout(session)

        val afterWorkout = data.energy.summary()
        assertTrue(afterWorkout.value < 100)
        // A positive recoveryRemainingMillis shows the finished workout still counts against
        // recovery.
        assertTrue(afterWorkout.recoveryRemainingMillis > 0)
        assertEquals(session.id, afterWorkout.points.single().workoutId)

        // With resetWorkoutRatings the per-workout points are dropped, and the value set by hand
        // holds on the next summary read.
        val manual = data.energy.updateReservePercent(60, resetWorkoutRatings = true)
        assertEquals(60, manual.value)
        assertTrue(manual.points.isEmpty())
        assertEquals(60, data.energy.summary().value)
    }
}
