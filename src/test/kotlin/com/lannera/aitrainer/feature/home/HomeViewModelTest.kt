package com.lannera.aitrainer.feature.home

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.core.localization.LocalAppLanguage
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
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import java.util.UUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Home over the real repositories (in-memory Room, a fresh DataStore) with a generated plan.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeViewModelTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    // The app manifest does not declare the bare ComponentActivity the rule launches.
    private val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(hostActivity).around(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: FinDatabase
    private lateinit var plans: PlanRepositoryImpl
    private lateinit var workouts: WorkoutRepositoryImpl
    private lateinit var energy: EnergyReserveRepository
    private lateinit var viewModel: HomeViewModel

    @Before
    fun setUp() = runBlocking {
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        val prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("home_${UUID.randomUUID()}") }
        )
        val profiles = ProfileRepositoryImpl(db.userProfileDao())
        val analyzer = LocalRuleBasedAnalyzer()
        val goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, analyzer, prefs)
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), AchievementRepositoryImpl(db.achievementDao()))
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())
        val gateway = BackendAiGateway(NetworkModule.provideAiGatewayApi(retrofit), prefs, AiExerciseLocalizer(context))
        energy = EnergyReserveRepository(prefs, SystemAppClock())
        workouts = WorkoutRepositoryImpl(
            db.workoutSessionDao(), prefs, profiles, goals, SubscriptionRepositoryImpl(prefs), HealthRepositoryImpl(),
            WorkoutAnalysisServiceImpl(analyzer, gateway), plans, energy, WorkoutStartAdaptCoordinator(db.workoutSessionDao()),
        )
        val history = HistoryRepositoryImpl(db.workoutHistoryDao(), MeasurementRepositoryImpl(prefs, profiles), context, db)

        val profile = UserProfile(workoutsPerWeek = 3, sessionDurationMin = 45, onboardingCompleted = true)
        profiles.saveProfile(profile)
        goals.saveGoalsMatrix(
            GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.HYPERTROPHY, muscleGroups = listOf("chest", "back")))
        )
        plans.generatePlan(profile, goals.observeGoals().first())
        viewModel = HomeViewModel(profiles, SubscriptionRepositoryImpl(prefs), history, plans, goals, workouts, energy, prefs)
        Unit
    }

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        db.close()
    }

    @Test
    fun theNextWorkoutIsEditedAndSkippedButNotWhileAWorkoutRuns() = runBlocking {
        // The state is shared only while someone collects it, as the screen does.
        viewModel.viewModelScope.launch { viewModel.state.collect {} }
        val first = eventually { viewModel.state.value.nextWorkout }

        viewModel.updateNextWorkout(durationMin = 60, place = TrainingPlace.HOME)
        val edited = eventually { viewModel.state.value.nextWorkout?.takeIf { it.durationMin == 60 } }
        assertEquals(first.id, edited.id)
        assertEquals(TrainingPlace.HOME, edited.place)

        viewModel.skipNextWorkout()
        val next = eventually { viewModel.state.value.nextWorkout?.takeIf { it.id != first.id } }
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SKIPPED, statusOf(first.id))

        workouts.startWorkout(next.id)
        eventually { viewModel.state.value.hasActiveWorkout.takeIf { it } }
        viewModel.skipNextWorkout()
        viewModel.updateNextWorkout(durationMin = 30, place = TrainingPlace.GYM)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SCHEDULED, statusOf(next.id))
        assertEquals(next.durationMin, plans.observeCurrentPlan().first()!!.workouts.first { it.id == next.id }.durationMin)
    }

    @Test
    fun aFinishedWorkoutDrawsOnTheReserveAndItsScreenSetsItByHand() = runBlocking {
        val planned = plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }
        val session = workouts.startWorkout(planned.id)
        workouts.finishWorkout(
            session.copy(
                exercises = session.exercises.map { exercise ->
                    exercise.copy(sets = exercise.sets.map { it.copy(actualReps = it.plannedReps, rpe = 8, completed = true) })
                }
            )
        )

        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) { EnergyReserveRoute(viewModel) }
        }
        val summary = eventually { viewModel.state.value.energyReserve.takeIf { it.points.isNotEmpty() } }
        assertTrue(summary.value < 100)
        assertEquals(session.id, summary.points.single().workoutId)
        waitForText(context.getString(R.string.home_readiness_score, summary.value))
        waitForText(context.getString(R.string.energy_reserve_last_workouts))

        // "Recovery only" saves the value and drops the workout points.
        click(context.getString(R.string.energy_reserve_recovery_only))
        click(context.getString(R.string.common_save))
        waitForText(context.getString(R.string.energy_reserve_no_workouts))
        assertTrue(energy.summary().points.isEmpty())
        assertEquals(summary.value, energy.summary().value)
    }

    private suspend fun statusOf(workoutId: String): String =
        plans.observeCurrentPlan().first()!!.workouts.first { it.id == workoutId }.status

    /** View-model coroutines resume on the paused main looper, so it is idled between reads. */
    private suspend fun <T> eventually(read: suspend () -> T?): T = withTimeout(10_000) {
        var value = read()
        while (value == null) {
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
            value = read()
        }
        value
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }
}
