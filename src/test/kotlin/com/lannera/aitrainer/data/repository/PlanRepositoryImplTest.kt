/*
 * Works against a RealDataLayer seeded with a strength plan for three workouts a week and checks
 * plan edits through observeCurrentPlan. Updating a workout's length and place rebuilds its
 * exercises for that place and keeps its day label. Skipping moves the next scheduled workout
 * along until a full cycle puts every workout back to scheduled.
 */
package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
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
    private lateinit var data: RealDataLayer

    @Before
    fun setUp() = runBlocking {
        data = RealDataLayer(context).apply {
            // The skip test expects this profile to give a plan of exactly three workouts.
            seedPlan(GoalType.STRENGTH, "chest", "back", profile = UserProfile(workoutsPerWeek = 3, onboardingCompleted = true))
        }
    }

    @After
    fun tearDown() = data.db.close()

    /**
     * The next workout is the first one in plan order still in scheduled status, and first throws
     * if none is left.
     */
    private suspend fun nextWorkout(): ScheduledWorkout =
        data.plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }

    @Test
    fun editingTheNextWorkoutRebuildsItForTheNewLengthAndPlace() = runBlocking {
        val next = nextWorkout()
        data.plans.updateWorkout(next.id, durationMin = 90, place = TrainingPlace.HOME)

        val edited = data.plans.observeCurrentPlan().first()!!.workouts.first { it.id == next.id }
        assertEquals(90, edited.durationMin)
        assertEquals(TrainingPlace.HOME, edited.place)
        assertEquals(next.dayLabel, edited.dayLabel)
        assertTrue(edited.exercises.isNotEmpty())
        assertTrue(edited.exercises.all { it.place == TrainingPlace.HOME })
    }

    @Test
    fun skippingMovesOnUntilTheCycleStartsOver() = runBlocking {
        val plan = data.plans.observeCurrentPlan().first()!!
        assertEquals(3, plan.workouts.size)

        data.plans.skipWorkout(nextWorkout().id)
        val afterSkip = data.plans.observeCurrentPlan().first()!!.workouts
        assertEquals(ScheduledWorkout.WORKOUT_STATUS_SKIPPED, afterSkip[0].status)
        assertEquals(afterSkip[1].id, nextWorkout().id)

        // Passing null acts on the next scheduled workout here, and once the second and third are
        // handled the cycle starts over, so all three are scheduled again.
        data.plans.skipWorkout(null)
        data.plans.completeWorkout(null)
        assertTrue(data.plans.observeCurrentPlan().first()!!.workouts.all { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED })
    }
}
