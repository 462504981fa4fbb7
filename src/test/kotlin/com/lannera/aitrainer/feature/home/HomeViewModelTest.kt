/*
 * Drives HomeViewModel against a RealDataLayer seeded with a hypertrophy plan, checking edits and
 * skips of the next workout and the energy reserve left by a finished workout. setUp builds the
 * data layer first because the view model takes its repositories from it. The first test observes
 * state through a collector it launches itself, while the second lets the composed
 * EnergyReserveRoute collect. Both tests read results back from the repositories as well as from
 * the view model state, to show the changes were stored.
 */
package com.lannera.aitrainer.feature.home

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
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.eventually
import com.lannera.aitrainer.hostedByComponentActivity
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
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

/**
 * Home over the real repositories (in-memory Room, a fresh DataStore) with a generated plan.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeViewModelTest {
    /**
     * Has no rule annotation of its own; it takes effect only through the chain built from it
     * below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: RealDataLayer
    private lateinit var viewModel: HomeViewModel

    @Before
    fun setUp() = runBlocking {
        // runBlocking makes setUp wait until the plan is stored, before any test reads the current
        // plan.
        data = RealDataLayer(context).apply { seedPlan(GoalType.HYPERTROPHY, "chest", "back") }
        // Every repository comes from the same data layer, so the view model and the test's direct
        // repository calls see the same database and preferences.
        viewModel = data.run { HomeViewModel(profiles, subscriptions, history, plans, goals, workouts, energy, prefs) }
    }

    @After
    fun tearDown() {
        // The collector launched by the first test lives in viewModelScope, so cancelling it here
        // stops it before the database closes.
        viewModel.viewModelScope.cancel()
        data.db.close()
    }

    @Test
    fun theNextWorkoutIsEditedAndSkippedButNotWhileAWorkoutRuns() = runBlocking {
        // The state is shared only while someone collects it, as the screen does.
        viewModel.viewModelScope.launch { viewModel.state.collect {} }
        // The id of this first next workout anchors the later checks: an edit keeps it and a skip
        // moves on to another workout.
        val first = eventually { viewModel.state.value.nextWorkout }

        viewModel.updateNextWorkout(durationMin = 60, place = TrainingPlace.HOME)
        // takeIf yields null until the state shows 60 minutes, so the wait ends only once the edit
        // has reached the state.
        val edited = eventually { viewModel.state.value.nextWorkout?.takeIf { it.durationMin == 60 } }
        assertEquals(first.id, edited.id)
        assertEquals(TrainingPlace.HOME, edited.place)

        viewModel.skipNextWorkout()
        // After the skip, the next workout must have a new id, and the skipped one must be stored
        // with the skipped status.
        val next = eventually { viewModel.state.value.nextWorkout?.takeIf { it.id != first.id } }
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SKIPPED, statusOf(first.id))

        // Starting the workout through the repository, not the view model, is what makes the state
        // report an active workout.
        data.workouts.startWorkout(next.id)
        eventually { viewModel.state.value.hasActiveWorkout.takeIf { it } }
        viewModel.skipNextWorkout()
        viewModel.updateNextWorkout(durationMin = 30, place = TrainingPlace.GYM)
        // Runs anything queued on the main looper before the plan is read back, so the asserts see
        // the effect of both calls.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SCHEDULED, statusOf(next.id))
        // next.durationMin was captured before the 30-minute edit, so equality shows the edit was
        // ignored while the workout ran.
        assertEquals(next.durationMin, data.plans.observeCurrentPlan().first()!!.workouts.first { it.id == next.id }.durationMin)
    }

    @Test
    fun aFinishedWorkoutDrawsOnTheReserveAndItsScreenSetsItByHand() = runBlocking {
        val planned = data.plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }
        val session = data.workouts.startWorkout(planned.id)
        // Every set is completed at its planned reps with RPE 8, so the finished session carries a
        // full set of results.
        data.workouts.finishWorkout(
            session.copy(
                exercises = session.exercises.map { exercise ->
                    exercise.copy(sets = exercise.sets.map { it.copy(actualReps = it.plannedReps, rpe = 8, completed = true) })
                }
            )
        )

        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) { EnergyReserveRoute(viewModel) }
        }
        // The composed route collects the state here, so this test launches no collector of its
        // own.
        val summary = eventually { viewModel.state.value.energyReserve.takeIf { it.points.isNotEmpty() } }
        // A finished workout draws on the reserve: the value drops below 100, and there is exactly
        // one point, tied to this session.
        assertTrue(summary.value < 100)
        assertEquals(session.id, summary.points.single().workoutId)
        // The readiness string is formatted with the view model's value, so the text on screen
        // must show that same number.
        waitForText(context.getString(R.string.home_readiness_score, summary.value))
        waitForText(context.getString(R.string.energy_reserve_last_workouts))

        // "Recovery only" saves the value and drops the workout points.
        click(context.getString(R.string.energy_reserve_recovery_only))
        click(context.getString(R.string.common_save))
        waitForText(context.getString(R.string.energy_reserve_no_workouts))
        // After saving, the repository holds no points but keeps the value that was on screen.
        assertTrue(data.energy.summary().points.isEmpty())
        assertEquals(summary.value, data.energy.summary().value)
    }

    /**
     * Reads the status from the stored current plan rather than from the view model state.
     */
    private suspend fun statusOf(workoutId: String): String =
        data.plans.observeCurrentPlan().first()!!.workouts.first { it.id == workoutId }.status

    /**
     * Each poll idles the main looper so queued work moves forward. The wait gives up after 10
     * seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        // Requiring a click action skips plain labels with the same text. waitForIdle lets
        // recomposition finish before the next step.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }
}
