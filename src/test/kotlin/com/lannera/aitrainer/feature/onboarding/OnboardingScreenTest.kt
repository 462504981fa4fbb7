package com.lannera.aitrainer.feature.onboarding

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.data.ai.LocalRuleBasedAnalyzer
import com.lannera.aitrainer.data.repository.AchievementRepositoryImpl
import com.lannera.aitrainer.data.repository.GoalsRepositoryImpl
import com.lannera.aitrainer.data.repository.PlanRepositoryImpl
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class OnboardingScreenTest {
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
    private lateinit var prefs: UserPreferences
    private lateinit var profiles: ProfileRepositoryImpl
    private lateinit var plans: PlanRepositoryImpl
    private lateinit var model: OnboardingViewModel

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).build()
        prefs = UserPreferences(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("onb_${UUID.randomUUID()}") }
        )
        profiles = ProfileRepositoryImpl(db.userProfileDao())
        val goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, LocalRuleBasedAnalyzer(), prefs)
        plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), AchievementRepositoryImpl(db.achievementDao()))
        // A goal chosen earlier is offered again by the wizard's prefill.
        runBlocking {
            goals.saveGoalsMatrix(
                GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.STRENGTH, muscleGroups = listOf("chest", "back")))
            )
        }
        model = OnboardingViewModel(profiles, goals, plans, SubscriptionRepositoryImpl(prefs), prefs)
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun wizardSavesEverythingAndGeneratesThePlan() {
        var finished = false
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                OnboardingScreen(onFinished = { finished = true }, model = model)
            }
        }
        waitFor { model.state.value.hydrated }

        compose.onNode(hasText(context.getString(R.string.onboarding_name)) and hasSetTextAction()).performTextInput("Runner")
        val age = compose.onNode(hasText(context.getString(R.string.onboarding_age)) and hasSetTextAction())
        age.performTextClearance()
        age.performTextInput("150")
        repeat(4) { step ->
            click(R.string.onboarding_next)
            assertEquals(step + 1, model.state.value.step)
        }
        // An age above the field's 10..99 range is not taken as typed.
        assertEquals(99, model.state.value.profile.age)

        click(R.string.onboarding_get_plan)
        waitFor { finished }

        val saved = runBlocking { profiles.observeProfile().first() }!!
        assertEquals("Runner", saved.displayName)
        assertEquals(99, saved.age)
        assertTrue(saved.onboardingCompleted)
        assertTrue(runBlocking { prefs.onboardingDone.first() })
        assertEquals(saved.workoutsPerWeek, runBlocking { plans.observeCurrentPlan().first() }!!.workouts.size)
    }

    private fun click(label: Int) {
        compose.onNode(hasText(context.getString(label)) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }
}
