package com.lannera.aitrainer.feature.goals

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
import com.lannera.aitrainer.data.repository.PlanRepositoryImpl
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.data.repository.WorkoutRepositoryImpl
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.UserProfile
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowToast

/**
 * The goals screen over the real repositories (in-memory Room, a fresh DataStore) with a plan.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class GoalsScreenTest {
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
    private lateinit var goals: GoalsRepositoryImpl
    private lateinit var plans: PlanRepositoryImpl
    private lateinit var viewModel: GoalsViewModel

    @Before
    fun setUp() = runBlocking {
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        val prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("goals_${UUID.randomUUID()}") }
        )
        val profiles = ProfileRepositoryImpl(db.userProfileDao())
        val analyzer = LocalRuleBasedAnalyzer()
        goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, analyzer, prefs)
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), AchievementRepositoryImpl(db.achievementDao()))
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())
        val gateway = BackendAiGateway(NetworkModule.provideAiGatewayApi(retrofit), prefs, AiExerciseLocalizer(context))
        val coordinator = WorkoutStartAdaptCoordinator(db.workoutSessionDao())
        val workouts = WorkoutRepositoryImpl(
            db.workoutSessionDao(), prefs, profiles, goals, SubscriptionRepositoryImpl(prefs), HealthRepositoryImpl(),
            WorkoutAnalysisServiceImpl(analyzer, gateway), plans, EnergyReserveRepository(prefs, SystemAppClock()),
            coordinator,
        )
        val profile = UserProfile(workoutsPerWeek = 3, sessionDurationMin = 45, onboardingCompleted = true)
        profiles.saveProfile(profile)
        goals.saveGoalsMatrix(
            GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.HYPERTROPHY, muscleGroups = listOf("glutes")))
        )
        plans.generatePlan(profile, goals.observeGoals().first())
        viewModel = GoalsViewModel(goals, plans, profiles, workouts, coordinator)
        Unit
    }

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        db.close()
    }

    @Test
    fun aSecondaryGoalClashingWithTheMainOneIsRefusedAndAValidOneUpdatesThePlan() = runBlocking {
        val planBefore = plans.observeCurrentPlan().first()!!
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) { GoalsScreen(viewModel) }
        }
        click(context.getString(R.string.goals_add_secondary))

        // The same type and muscle as the main goal clash: the dialog stays open with the reason.
        click(context.getString(R.string.muscle_glutes))
        click(context.getString(R.string.common_save))
        waitForText(context.getString(R.string.goals_duplicate_primary))
        assertTrue(goals.observeGoalsMatrix().first().secondary.isEmpty())

        click(context.getString(R.string.muscle_glutes))
        click(context.getString(R.string.muscle_biceps))
        click(context.getString(R.string.common_save))
        waitUntil { goals.observeGoalsMatrix().first().secondary.singleOrNull()?.muscleGroups == listOf("biceps") }
        // Biceps under the glute goal is no clash for the rule-based analyzer.
        assertTrue(viewModel.conflicts.isEmpty())

        click(context.getString(R.string.goals_update_plan))
        waitUntil { plans.observeCurrentPlan().first()?.id != planBefore.id }
        waitUntil { !viewModel.hasPlanChanges.value }
        assertEquals(context.getString(R.string.goals_plan_updated), ShadowToast.getTextOfLatestToast())
        assertNotEquals(planBefore.id, plans.observeCurrentPlan().first()!!.id)
    }

    // Plan generation pauses on the main looper, whose clock only moves when the test moves it.
    private fun waitUntil(condition: suspend () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        runBlocking { condition() }
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitForText(text)
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
