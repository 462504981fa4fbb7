/*
 * Drives GoalsScreen over a RealDataLayer seeded with a hypertrophy plan for glutes. A secondary
 * goal with the main goal's muscle is refused with a message, and a biceps goal is then saved with
 * no conflicts. Updating the plan then replaces it with a new one and shows a toast. The checks
 * read the repositories and view model state directly after each UI step. The view model scope is
 * cancelled before the database is closed.
 */
package com.lannera.aitrainer.feature.goals

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.hostedByComponentActivity
import java.time.Duration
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
    /**
     * This field has no rule annotation of its own and runs through the RuleChain built from it
     * below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: RealDataLayer
    private lateinit var viewModel: GoalsViewModel

    @Before
    fun setUp() = runBlocking {
        data = RealDataLayer(context).apply { seedPlan(GoalType.HYPERTROPHY, "glutes") }
        // The view model takes the data layer's own repositories, so the screen and the assertions
        // see the same database.
        viewModel = data.run { GoalsViewModel(goals, plans, profiles, workouts, coordinator) }
    }

    @After
    fun tearDown() {
        // Stops the view model's coroutines before the database they read from is closed.
        viewModel.viewModelScope.cancel()
        data.db.close()
    }

    @Test
    fun aSecondaryGoalClashingWithTheMainOneIsRefusedAndAValidOneUpdatesThePlan() = runBlocking {
        val planBefore = data.plans.observeCurrentPlan().first()!!
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) { GoalsScreen(viewModel) }
        }
        click(context.getString(R.string.goals_add_secondary))

        // The same type and muscle as the main goal clash: the dialog stays open with the reason.
        click(context.getString(R.string.muscle_glutes))
        click(context.getString(R.string.common_save))
        waitForText(context.getString(R.string.goals_duplicate_primary))
        assertTrue(data.goals.observeGoalsMatrix().first().secondary.isEmpty())

        // The dialog is still open, so glutes is clicked again to deselect it before biceps is
        // chosen.
        click(context.getString(R.string.muscle_glutes))
        click(context.getString(R.string.muscle_biceps))
        click(context.getString(R.string.common_save))
        waitUntil { data.goals.observeGoalsMatrix().first().secondary.singleOrNull()?.muscleGroups == listOf("biceps") }
        // Biceps under the glute goal is no clash for the rule-based analyzer.
        assertTrue(viewModel.conflicts.isEmpty())

        click(context.getString(R.string.goals_update_plan))
        // A new plan id shows the plan was regenerated rather than edited in place.
        waitUntil { data.plans.observeCurrentPlan().first()?.id != planBefore.id }
        // The pending-changes flag clears once the update is done, and only then is the toast
        // checked.
        waitUntil { !viewModel.hasPlanChanges.value }
        assertEquals(context.getString(R.string.goals_plan_updated), ShadowToast.getTextOfLatestToast())
        assertNotEquals(planBefore.id, data.plans.observeCurrentPlan().first()!!.id)
    }

    // Plan generation pauses on the main looper, whose clock only moves when the test moves it.
    private fun waitUntil(condition: suspend () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        runBlocking { condition() }
    }

    /**
     * idle runs the main-looper work that is already due without moving its clock, unlike
     * waitUntil above.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Waits for the text, clicks the single clickable node carrying it, then runs the work the
     * click posted.
     */
    private fun click(text: String) {
        waitForText(text)
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
