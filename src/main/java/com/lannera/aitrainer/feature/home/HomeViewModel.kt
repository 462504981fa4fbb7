/*
 * Builds the home screen state and carries out the screen's workout actions. Profile, current plan
 * with its schedule, AI tips, subscription state and feedback from the newest session are combined
 * into a base state. That base state is then merged with the active session, the energy reserve
 * and the profile photo, and exposed as a StateFlow. Init starts three jobs: a one-time plan
 * restore, a mirror of the repository's energy summary, and a refresh every minute. Action methods
 * read state.value, and all of them except startWorkout return early while a workout is active.
 */
package com.lannera.aitrainer.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.energy.EnergyReserveRepository
import com.lannera.aitrainer.data.energy.EnergyReserveSummary
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    profileRepository: ProfileRepository,
    subscriptionRepository: SubscriptionRepository,
    historyRepository: HistoryRepository,
    private val planRepository: PlanRepository,
    private val goalsRepository: GoalsRepository,
    private val workoutRepository: WorkoutRepository,
    private val energyReserveRepository: EnergyReserveRepository,
    private val prefs: UserPreferences
) : ViewModel() {

    /**
     * Set before the restore call, so later emissions of profile or plan cannot trigger a second
     * restore or generate in this view model.
     */
    private var restoreAttempted = false

    // Whether the most recent session reported pain and whether it reached RPE 9 or higher.
    private val lastFeedbackFlow = historyRepository.observeHistory().map { items ->
        val last = items.maxByOrNull { it.dateMillis } ?: return@map false to false
        // Runs on every history emission and re-reads the detail of the newest item by dateMillis.
        val detail = historyRepository.getDetail(last.id)
        // Prefers the session snapshot saved in the report and falls back to the stored session;
        // if both are null, both flags come out false.
        val session = detail?.report?.sessionSnapshot ?: detail?.session
        val pain = session?.exercises?.any { ex -> ex.sets.any { it.pain } } == true
        // True when any set has an RPE of at least 9, and a missing RPE counts as 0, so a session
        // whose top set is 8 gives false.
        val maxRpe = session?.exercises?.any { ex ->
            ex.sets.any { set -> (set.rpe ?: 0) >= 9 }
        } == true
        pain to maxRpe
    }

    private val baseState = combine(
        profileRepository.observeProfile(),
        combine(
            planRepository.observeCurrentPlan(),
            planRepository.observeSchedule()
        ) { plan, schedule -> plan to schedule },
        planRepository.observeAiTips(),
        subscriptionRepository.observeState(),
        lastFeedbackFlow
    ) { profile, planSchedule, tips, subscriptionState, feedback ->
        val (plan, schedule) = planSchedule
        // The next workout is the first one in plan order whose status string is "scheduled".
        val next = plan?.workouts?.firstOrNull { it.status == "scheduled" }
        val nextNumber = if (next == null) {
            0
        } else {
            // The one-based position is clamped to the schedule size, so with a schedule count of
            // 2 a next workout at index 3 is shown as 2 of 2.
            val index = plan?.workouts?.indexOfFirst { it.id == next.id }
            if (index == null) {
                0
            } else {
                (index + 1).coerceIn(1, schedule.count)
            }
        }
        HomeUiState(
            profile = profile,
            plan = plan,
            nextWorkout = next,
            advice = next?.let {
                // Keeps the text before " ·", so "Legs · Glutes" becomes "Legs"; a title without
                // that separator is kept whole.
                val exerciseName = it.title.substringBefore(" ·").trim()
                HomeAdvice(
                    place = it.place,
                    durationMin = it.durationMin,
                    muscles = exerciseName,
                    hasPain = feedback.first,
                    highRpe = feedback.second,
                    tips = tips.orEmpty()
                )
            },
            subscription = subscriptionState,
            schedulePosition = nextNumber,
            scheduleTotal = schedule.count
        )
    }

    /**
     * Starts at a full 100 with no recovery time left, and this value is shown until the
     * repository first reports.
     */
    private val energyReserve = MutableStateFlow(
        EnergyReserveSummary(
            value = 100,
            exactValue = 100.0,
            recoveryRemainingMillis = 0L,
            emptyList()
        )
    )
    /**
     * With WhileSubscribed(5_000), upstream collection stops 5 seconds after the last subscriber
     * leaves; until the first emission, value holds the default HomeUiState(), which is what the
     * action methods then read.
     */
    val state = combine(
        baseState,
        workoutRepository.observeActiveSession(),
        energyReserve,
        prefs.profilePhotoUri
    ) { base, session, reserve, photo ->
        base.copy(
            hasActiveWorkout = session != null,
            energyReserve = reserve,
            profilePhotoUri = photo
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HomeUiState()
    )

    init {
        // Once per view model, restore or generate a plan for an onboarded user without one.
        viewModelScope.launch {
            // Collected only for its side effect, and the returned plan is discarded.
            combine(
                profileRepository.observeProfile(),
                planRepository.observeCurrentPlan()
            ) { profile, plan ->
                if (
                    !restoreAttempted &&
                    profile != null &&
                    profile.onboardingCompleted &&
                    plan == null
                ) {
                    restoreAttempted = true
                    // Takes the current goals once rather than observing them.
                    val goals = goalsRepository.observeGoals().first()
                    planRepository.restoreOrGeneratePlan(profile, goals)
                }
                plan
            }.collect {}
        }
        // Pushes each repository summary into the reserve, so any change made elsewhere reaches
        // the state.
        viewModelScope.launch {
            energyReserveRepository.observeSummary().collect { reserve ->
                energyReserve.value = reserve
            }
        }
        // Refresh the energy reserve every minute.
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled.
            while (true) {
                delay(60_000)
                refreshEnergyReserve()
            }
        }
    }

    /**
     * A one-shot pull of the summary, also used by the minute timer.
     */
    fun refreshEnergyReserve(): Job = viewModelScope.launch {
        energyReserve.value = energyReserveRepository.summary()
    }

    /**
     * Sets the reserve by hand; resetWorkoutRatings also drops the per-workout points of the chart.
     */
    fun updateEnergyReservePercent(percent: Int, resetWorkoutRatings: Boolean): Job = viewModelScope.launch {
        // The repository returns the new summary, which replaces the reserve directly.
        energyReserve.value = energyReserveRepository.updateReservePercent(percent, resetWorkoutRatings)
    }

    fun startWorkout(onStarted: () -> Unit): Job = viewModelScope.launch {
        // If a session is already running, only the callback is invoked, so no second session is
        // started.
        if (state.value.hasActiveWorkout) {
            onStarted()
            return@launch
        }
        // With no next workout, scheduledId is null.
        workoutRepository.startWorkout(scheduledId = state.value.nextWorkout?.id)
        onStarted()
    }

    fun skipNextWorkout(): Job = viewModelScope.launch {
        // The skip is silently ignored when a workout is active, when there is no next workout, or
        // when that workout has no id.
        if (state.value.hasActiveWorkout) return@launch
        val workout = state.value.nextWorkout ?: return@launch
        val workoutId = workout.id ?: return@launch
        planRepository.skipWorkout(workoutId)
    }

    fun updateNextWorkout(durationMin: Int, place: TrainingPlace): Job = viewModelScope.launch {
        if (state.value.hasActiveWorkout) return@launch
        val workout = state.value.nextWorkout ?: return@launch
        val workoutId = workout.id ?: return@launch
        planRepository.updateWorkout(workoutId, durationMin, place)
    }

    fun saveWorkoutExercises(workoutId: String, exercises: List<PlannedExercise>): Job = viewModelScope.launch {
        if (state.value.hasActiveWorkout) return@launch
        val current = state.value.plan ?: return@launch
        // Only workouts belonging to the current plan are edited, and an unknown id is ignored.
        if (current.workouts.none { it.id == workoutId }) return@launch
        planRepository.updateWorkoutExercises(workoutId, exercises)
    }

    fun listReplacementCandidates(
        exerciseIndex: Int,
        query: String,
        onResult: (List<PlannedExercise>) -> Unit
    ): Job = viewModelScope.launch {
        // An active workout yields an empty list, but a missing next workout or id returns without
        // calling onResult at all.
        if (state.value.hasActiveWorkout) {
            onResult(emptyList())
            return@launch
        }
        val workout = state.value.nextWorkout ?: return@launch
        val workoutId = workout.id ?: return@launch
        val goals = goalsRepository.observeGoals().first()
        // Null limitations, or a null profile, fall back to an empty list.
        val profile = state.value.profile
        val items = planRepository.listReplacementCandidates(
            workoutId = workoutId,
            exerciseIndex = exerciseIndex,
            goals = goals,
            limitations = profile?.limitations ?: emptyList(),
            query = query
        )
        onResult(items)
    }
}
