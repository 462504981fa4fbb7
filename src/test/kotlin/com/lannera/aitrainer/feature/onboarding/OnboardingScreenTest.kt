/*
 * Runs the onboarding wizard end to end in Compose over a RealDataLayer, with a strength goal
 * saved beforehand so the wizard starts from a prefill. The test waits for the view model to
 * report hydrated, types a name and an out-of-range age, and steps through four screens, checking
 * the step index after each. It then requests the plan. Finally it checks the stored profile, the
 * onboarding-done preference and that the generated plan has one workout per weekly session.
 * waitFor advances the main looper in 50 ms slices while it polls.
 */
package com.lannera.aitrainer.feature.onboarding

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
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.hostedByComponentActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class OnboardingScreenTest {
    /**
     * Applied only through the rule chain below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: RealDataLayer
    private lateinit var model: OnboardingViewModel

    @Before
    fun setUp() {
        // The data layer comes first because the goal is saved into it and the view model is built
        // from it.
        data = RealDataLayer(context)
        // A goal chosen earlier is offered again by the wizard's prefill.
        runBlocking {
            data.goals.saveGoalsMatrix(
                GoalsMatrix(primary = StructuredGoalEntry(goalType = GoalType.STRENGTH, muscleGroups = listOf("chest", "back")))
            )
        }
        // Built after the goal is saved, so its prefill can find the goal.
        model = data.run { OnboardingViewModel(profiles, goals, plans, subscriptions, prefs) }
    }

    @After
    fun tearDown() = data.db.close()

    @Test
    fun wizardSavesEverythingAndGeneratesThePlan() {
        var finished = false
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                OnboardingScreen(onFinished = { finished = true }, model = model)
            }
        }
        // Input starts only after the view model reports hydrated.
        waitFor { model.state.value.hydrated }

        compose.onNode(hasText(context.getString(R.string.onboarding_name)) and hasSetTextAction()).performTextInput("Runner")
        val age = compose.onNode(hasText(context.getString(R.string.onboarding_age)) and hasSetTextAction())
        // The age field may already hold a value, so it is cleared before 150 is typed.
        age.performTextClearance()
        age.performTextInput("150")
        // Four Next clicks move from step 0 to step 4. After each click the step must be exactly
        // one higher, which catches a lost or doubled click.
        repeat(4) { step ->
            click(R.string.onboarding_next)
            assertEquals(step + 1, model.state.value.step)
        }
        // An age above the field's 10..99 range is not taken as typed.
        assertEquals(99, model.state.value.profile.age)

        // This button generates the plan. finished is set only through onFinished.
        click(R.string.onboarding_get_plan)
        waitFor { finished }

        // The first emission of observeProfile is the stored profile; !! fails the test if none
        // was saved.
        val saved = runBlocking { data.profiles.observeProfile().first() }!!
        assertEquals("Runner", saved.displayName)
        // The clamped age 99 was stored, not the typed 150.
        assertEquals(99, saved.age)
        assertTrue(saved.onboardingCompleted)
        assertTrue(runBlocking { data.prefs.onboardingDone.first() })
        // The plan has one workout per weekly session in the profile; for example, three per week
        // gives three workouts.
        assertEquals(saved.workoutsPerWeek, runBlocking { data.plans.observeCurrentPlan().first() }!!.workouts.size)
    }

    private fun click(label: Int) {
        compose.onNode(hasText(context.getString(label)) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /**
     * Each poll moves the main looper's clock on by 50 ms so delayed work can run. The wait fails
     * after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }
}
