package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.time.SystemAppClock
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer
import com.lannera.aitrainer.data.ai.BackendAiGateway
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.data.ai.WorkoutAnalysisServiceImpl
import com.lannera.aitrainer.data.energy.EnergyReserveRepository
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession
import java.util.UUID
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
    private lateinit var db: FinDatabase
    private lateinit var plans: PlanRepositoryImpl
    private lateinit var workouts: WorkoutRepositoryImpl
    private lateinit var achievements: AchievementRepositoryImpl
    private lateinit var history: HistoryRepositoryImpl
    private lateinit var energy: EnergyReserveRepository

    @Before
    fun setUp() = runBlocking {
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        val prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("test_${UUID.randomUUID()}") }
        )
        val profiles = ProfileRepositoryImpl(db.userProfileDao())
        val analyzer = LocalRuleBasedAnalyzer()
        val goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, analyzer, prefs)
        achievements = AchievementRepositoryImpl(db.achievementDao())
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), achievements)
        energy = EnergyReserveRepository(prefs, SystemAppClock())
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())
        val gateway = BackendAiGateway(NetworkModule.provideAiGatewayApi(retrofit), prefs, AiExerciseLocalizer(context))
        workouts = WorkoutRepositoryImpl(
            db.workoutSessionDao(), prefs, profiles, goals, SubscriptionRepositoryImpl(prefs), HealthRepositoryImpl(),
            WorkoutAnalysisServiceImpl(analyzer, gateway), plans, energy, WorkoutStartAdaptCoordinator(db.workoutSessionDao()),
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
    fun tearDown() = db.close()

    /** Starts the next planned workout and completes every planned set as planned. */
    private suspend fun startAndCompleteNext(): Pair<ScheduledWorkout, WorkoutSession> {
        val next = plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }
        val started = workouts.startWorkout(next.id)
        val done = started.copy(
            exercises = started.exercises.map { exercise ->
                exercise.copy(sets = exercise.sets.map { set ->
                    set.copy(actualReps = set.plannedReps, actualWeightKg = set.plannedWeightKg, rpe = 8, completed = true)
                })
            },
        )
        workouts.saveSession(done)
        return next to done
    }

    @Test
    fun finishingAPlannedWorkoutStoresHistoryAchievementsAndLocalReport() = runBlocking {
        val (planned, session) = startAndCompleteNext()
        assertEquals(planned.id, session.planId)
        assertEquals(session.id, workouts.observeActiveSession().first()?.id)

        val report = workouts.finishWorkout(session)
        val records = achievements.recordWorkout(report.sessionSnapshot!!)
        history.addEntry(report.copy(newAchievementRecords = records), session.title)

        assertNull(workouts.observeActiveSession().first())
        assertEquals(AnalysisSource.LOCAL, report.analysisSource)
        assertNotNull(report.localAnalysis)
        assertEquals(report.totalSets, report.completedSets)
        // The finished session is kept as COMPLETED, and its plan workout is marked done.
        val stored = db.workoutSessionDao().get(session.id)!!
        assertEquals(SessionStatus.COMPLETED.name, stored.status)
        val plan = plans.observeCurrentPlan().first()!!
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_COMPLETED, plan.workouts.first { it.id == planned.id }.status)

        assertTrue(records.isNotEmpty())
        assertEquals(records.size, achievements.observeCards().first().size)
        val item = history.observeHistory().first().single()
        assertEquals(session.id, item.id)
        assertTrue(item.hasNewAchievementRecord)
        val detail = history.getDetail(session.id)!!
        assertEquals(report.localAnalysis?.summary, detail.report?.localAnalysis?.summary)
        assertEquals(session.id, detail.session?.id)
    }

    @Test
    fun energyReserveDropsAfterAWorkoutAndCanBeSetByHand() = runBlocking {
        assertEquals(100, energy.summary().value)
        val (_, session) = startAndCompleteNext()
        workouts.finishWorkout(session)

        val afterWorkout = energy.summary()
        assertTrue(afterWorkout.value < 100)
        assertTrue(afterWorkout.recoveryRemainingMillis > 0)
        assertEquals(session.id, afterWorkout.points.single().workoutId)

        val manual = energy.updateReservePercent(60, resetWorkoutRatings = true)
        assertEquals(60, manual.value)
        assertTrue(manual.points.isEmpty())
        assertEquals(60, energy.summary().value)
    }
}
