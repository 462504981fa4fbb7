/*
 * Assembles the app's repositories by hand over an in-memory Room database and a DataStore in a
 * temp folder, so tests use the real data layer without Hilt. Its two helpers run in order:
 * seedPlan stores a profile, a goal and a generated plan, and startAndCompleteNext needs that plan
 * to start a workout. Top-level helpers register the bare ComponentActivity before a compose rule
 * runs, and poll a suspend read while idling the paused main looper.
 */
package com.lannera.aitrainer

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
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
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.StructuredGoalEntry
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/**
 * The app's repositories joined as its Hilt modules join them, over an in-memory Room database and
 * a fresh DataStore, for the tests that drive screens and view models through them.
 */
class RealDataLayer(context: Context) {
    /**
     * Main-thread queries are allowed because Robolectric runs the test body on the main thread.
     */
    val db: FinDatabase = Room.inMemoryDatabaseBuilder(context, FinDatabase::class.java).allowMainThreadQueries().build()
    // Kept out of the test's data folder, which Robolectric deletes while the plan repository's start-up read may still run.
    val prefs = UserPreferences(
        PreferenceDataStoreFactory.create { File(dataStoreFolder, "test_${UUID.randomUUID()}.preferences_pb").apply { deleteOnExit() } }
    )
    /**
     * Properties initialize top to bottom and each repository takes ones declared above it, so
     * moving a line above its dependencies would pass null.
     */
    val profiles = ProfileRepositoryImpl(db.userProfileDao())
    val analyzer = LocalRuleBasedAnalyzer()
    val goals = GoalsRepositoryImpl(db.muscleGoalDao(), profiles, analyzer, prefs)
    val achievements = AchievementRepositoryImpl(db.achievementDao())
    val plans = PlanRepositoryImpl(context, prefs, goals, profiles, db.workoutSessionDao(), achievements)
    val subscriptions = SubscriptionRepositoryImpl(prefs)
    /**
     * Built from the same NetworkModule providers the app uses, so it reaches whatever address
     * those providers are set to.
     */
    val api = NetworkModule.provideAiGatewayApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp()))
    val gateway = BackendAiGateway(api, prefs, AiExerciseLocalizer(context))
    /**
     * One analyzer instance serves both goals and analysis, which pairs it with the backend
     * gateway.
     */
    val analysis = WorkoutAnalysisServiceImpl(analyzer, gateway)
    val coordinator = WorkoutStartAdaptCoordinator(db.workoutSessionDao())
    val energy = EnergyReserveRepository(prefs, SystemAppClock())
    /**
     * The coordinator shares the session DAO with the workout repository.
     */
    val workouts = WorkoutRepositoryImpl(
        db.workoutSessionDao(), prefs, profiles, goals, subscriptions, HealthRepositoryImpl(), analysis, plans, energy, coordinator,
    )
    val measurements = MeasurementRepositoryImpl(prefs, profiles)
    val history = HistoryRepositoryImpl(db.workoutHistoryDao(), measurements, context, db)

    /** An onboarded profile (by default three 45-minute workouts a week) with one main goal, and its plan. */
    suspend fun seedPlan(
        goalType: GoalType,
        vararg muscles: String,
        profile: UserProfile = UserProfile(workoutsPerWeek = 3, sessionDurationMin = 45, onboardingCompleted = true),
    ) {
        // The profile is saved first, then a goals matrix with only a primary entry; the plan is
        // generated from the first emission of the stored goals.
        profiles.saveProfile(profile)
        goals.saveGoalsMatrix(GoalsMatrix(primary = StructuredGoalEntry(goalType = goalType, muscleGroups = muscles.toList())))
        plans.generatePlan(profile, goals.observeGoals().first())
    }

    /** Starts the next planned workout and completes every planned set as planned. */
    suspend fun startAndCompleteNext(): Pair<ScheduledWorkout, WorkoutSession> {
        // !! fails without a current plan, so seedPlan must run first; first{} throws when no
        // workout is still scheduled.
        val next = plans.observeCurrentPlan().first()!!.workouts.first { it.status == ScheduledWorkout.WORKOUT_STATUS_SCHEDULED }
        val started = workouts.startWorkout(next.id)
        // A planned 10 × 40 kg set becomes 10 reps at 40 kg, RPE 8, completed.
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
}

/**
 * Created once per JVM on first use and shared by every RealDataLayer; the folder and each store
 * file are marked for deletion at exit.
 */
private val dataStoreFolder: File by lazy { Files.createTempDirectory("fin-test-datastore").toFile().apply { deleteOnExit() } }

/** Declares the bare ComponentActivity a compose rule launches, which the app manifest does not, before the rule runs. */
fun hostedByComponentActivity(compose: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    // RuleChain puts this outside the compose rule, so it runs first; the activity is added only
    // when missing.
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}).around(compose)

/** View-model coroutines resume on the paused main looper, so it is idled between reads. */
suspend fun <T> eventually(read: suspend () -> T?): T = withTimeout(20_000) {
    // Reads until non-null, idling the main looper and waiting 20 ms between reads; withTimeout
    // throws TimeoutCancellationException after 20 s.
    var value = read()
    while (value == null) {
        shadowOf(Looper.getMainLooper()).idle()
        delay(20)
        value = read()
    }
    value
}
