package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanRepositoryImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: FinDatabase
    private lateinit var plans: PlanRepositoryImpl

    @Before
    fun setUp() = runBlocking {
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        val prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("test_${UUID.randomUUID()}") }
        )
        val profiles = ProfileRepositoryImpl(db.userProfileDao())
        val goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, LocalRuleBasedAnalyzer(), prefs)
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), AchievementRepositoryImpl(db.achievementDao()))
        val profile = UserProfile(workoutsPerWeek = 3, onboardingCompleted = true)
        profiles.saveProfile(profile)
        goals.saveGoalsMatrix(
            GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.STRENGTH, muscleGroups = listOf("chest", "back")))
        )
        plans.generatePlan(profile, goals.observeGoals().first())
        Unit
    }

    @After
    fun tearDown() = db.close()

    private suspend fun nextWorkout(): ScheduledWorkout =
        plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }

    @Test
    fun editingTheNextWorkoutRebuildsItForTheNewLengthAndPlace() = runBlocking {
        val next = nextWorkout()
        plans.updateWorkout(next.id, durationMin = 90, place = TrainingPlace.HOME)

        val edited = plans.observeCurrentPlan().first()!!.workouts.first { it.id == next.id }
        assertEquals(90, edited.durationMin)
        assertEquals(TrainingPlace.HOME, edited.place)
        assertEquals(next.dayLabel, edited.dayLabel)
        assertTrue(edited.exercises.isNotEmpty())
        assertTrue(edited.exercises.all { it.place == TrainingPlace.HOME })
    }

    @Test
    fun skippingMovesOnUntilTheCycleStartsOver() = runBlocking {
        val plan = plans.observeCurrentPlan().first()!!
        assertEquals(3, plan.workouts.size)

        plans.skipWorkout(nextWorkout().id)
        val afterSkip = plans.observeCurrentPlan().first()!!.workouts
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SKIPPED, afterSkip[0].status)
        assertEquals(afterSkip[1].id, nextWorkout().id)

        plans.skipWorkout(null)
        plans.completeWorkout(null)
        assertTrue(plans.observeCurrentPlan().first()!!.workouts.all { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED })
    }
}
