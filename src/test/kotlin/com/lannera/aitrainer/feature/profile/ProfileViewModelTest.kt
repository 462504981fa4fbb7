/*
 * Exercises the profile view model against a real data layer seeded with a hypertrophy plan and a
 * profile asking for two workouts a week. It covers saving profile details, rewriting the weekly
 * schedule, storing health limitations and keeping an avatar file. setUp builds the view model
 * from the same repositories the assertions later read, starts collectors so its state flows stay
 * live, and waits for the first profile before any test runs. Each test calls a view-model method,
 * polls until the change reaches the state or a callback, then checks the stored data directly.
 * tearDown cancels the collectors before closing the database.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.WorkoutSlot
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.eventually
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Профиль view model over the real repositories: in-memory Room, a fresh DataStore, a generated plan. */
@RunWith(RobolectricTestRunner::class)
class ProfileViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: RealDataLayer
    private lateinit var viewModel: ProfileViewModel

    @Before
    fun setUp() = runBlocking {
        data = RealDataLayer(context).apply {
            // The seeded profile asks for 2 workouts a week, so the three-slot schedule saved
            // later shows up as a change to 3.
            seedPlan(GoalType.HYPERTROPHY, "chest", "back", profile = UserProfile(displayName = "Ivan", workoutsPerWeek = 2, onboardingCompleted = true))
        }
        viewModel = data.run {
            val auth = BackendAuthRepository(
                NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
                prefs,
            )
            // The training editor gets the same profiles and plans as the view model, so schedule
            // edits land where the assertions read.
            ProfileViewModel(profiles, subscriptions, prefs, auth, plans, ProfileTrainingEditor(profiles, plans, coordinator))
        }
        // The state is shared only while someone collects it, as the screens do.
        viewModel.viewModelScope.launch { viewModel.state.collect {} }
        // Collected as well so the schedule test can see it turn true once a session is in
        // progress.
        viewModel.viewModelScope.launch { viewModel.trainingActive.collect {} }
        // Every test starts from state.value.profile!!, which would throw if read before this
        // first profile has arrived.
        eventually { viewModel.state.value.profile }
        // runBlocking returns its block's last value; ending on Unit keeps setUp returning
        // nothing, as JUnit requires of @Before methods.
        Unit
    }

    @After
    fun tearDown() {
        // Stops the collectors started in setUp before the database under them is closed.
        viewModel.viewModelScope.cancel()
        data.db.close()
    }

    @Test
    fun profileDetailsAreSavedAndShownAgain() = runBlocking {
        val edited = viewModel.state.value.profile!!.copy(displayName = "Anna", age = 34, weightKg = 68.5f)
        viewModel.saveProfile(edited)

        // The state follows the stored profile asynchronously, so the test waits for the new name
        // rather than reading at once.
        val shown = eventually { viewModel.state.value.profile?.takeIf { it.displayName == "Anna" } }
        assertEquals(34, shown.age)
        assertEquals(68.5f, shown.weightKg)
        // Equality with the stored profile shows the save went through the repository, not only
        // into the screen state.
        assertEquals(shown, data.profiles.observeProfile().first())
    }

    @Test
    fun aNewScheduleRewritesProfileAndPlanButIsRefusedDuringAWorkout() = runBlocking {
        val schedule = WeeklySchedule(
            listOf(WorkoutSlot(60, TrainingPlace.HOME), WorkoutSlot(45, TrainingPlace.GYM), WorkoutSlot(30, TrainingPlace.GYM)),
        )
        var saved = false
        // Slots are 60 min at home, 45 at the gym and 30 at the gym; the callback only flips a
        // local flag the test polls.
        viewModel.updateSchedule(schedule) { saved = true }
        eventually { saved.takeIf { it } }
        // workoutsPerWeek follows the slot count, going from the seeded 2 to 3.
        assertEquals(3, data.profiles.observeProfile().first()!!.workoutsPerWeek)
        val workouts = data.plans.observeCurrentPlan().first()!!.workouts
        // One planned workout per slot, in slot order, each taking its slot's duration.
        assertEquals(listOf(60, 45, 30), workouts.map { it.durationMin })
        assertEquals(TrainingPlace.HOME, workouts.first().place)

        // A session row with status IN_PROGRESS, written straight to the DAO, is what makes
        // trainingActive true.
        data.db.workoutSessionDao().upsert(
            WorkoutSessionEntity("running", null, "Workout", "IN_PROGRESS", System.currentTimeMillis(), null, "[]", null)
        )
        eventually { viewModel.trainingActive.value.takeIf { it } }
        // A one-slot schedule tried while that session is running; its callback would reset the
        // flag to false.
        viewModel.updateSchedule(WeeklySchedule(listOf(WorkoutSlot(20, TrainingPlace.OUTDOOR)))) { saved = false }
        eventually { viewModel.trainingSaveState.value.error }
        assertEquals(TrainingSettingsError.ACTIVE, viewModel.trainingSaveState.value.error)
        // The flag is still true, so the refused update never ran its callback.
        assertEquals(true, saved)
        // The plan keeps its 3 workouts instead of dropping to the refused 1.
        assertEquals(3, data.plans.observeCurrentPlan().first()!!.workouts.size)
    }

    @Test
    fun healthLimitationsAreSavedWithoutRepeats() = runBlocking {
        var saved = false
        // "knees" is given twice on purpose.
        viewModel.saveHealthLimitations(listOf("knees", "heart", "knees")) { saved = true }
        eventually { saved.takeIf { it } }
        // The repeat is dropped and the first-seen order is kept.
        assertEquals(listOf("knees", "heart"), data.profiles.observeProfile().first()!!.limitations)
        // The screen's state follows the stored profile a moment later.
        val shown = eventually { viewModel.state.value.profile?.limitations?.takeIf { it == listOf("knees", "heart") } }
        // Two distinct limitations give the MULTIPLE summary.
        assertEquals(HealthLimitationSummaryKind.MULTIPLE, HealthLimitationSummary.kind(shown))
    }

    @Test
    fun anAvatarIsKeptAsTheAppsOwnFileAndRemovedAgain() = runBlocking {
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Robolectric's shadow content resolver serves these bytes for the picked URI.
        shadowOf(context.contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))

        // savePhoto reads through the context's content resolver, so it receives the registered
        // bytes.
        viewModel.savePhoto(context, picked)
        val stored = eventually { viewModel.state.value.photoUri }
        // The stored value is a URI string; its path names the copied file on disk.
        val file = File(Uri.parse(stored).path!!)
        // The copy must match the picked bytes exactly.
        assertArrayEquals(bytes, file.readBytes())

        viewModel.deletePhoto()
        // takeIf turns false into null, so this waits until the URI is cleared.
        eventually { (viewModel.state.value.photoUri == null).takeIf { it } }
        assertNull(viewModel.state.value.photoUri)
        // Deleting removes the file itself, not just the reference in the state.
        assertFalse(file.exists())
    }
}
