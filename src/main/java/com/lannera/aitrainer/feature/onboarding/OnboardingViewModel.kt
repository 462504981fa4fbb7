/*
 * Runs a five-step onboarding wizard by holding one OnboardingUiState in a StateFlow. The init
 * coroutines fill that state from the subscription stream and from the saved profile, goals and
 * schedule. Every setter then replaces the state atomically through update. finish() reads the
 * state once, saves profile, goals and schedule, generates a plan and marks onboarding done, and
 * calls onComplete only if all of that succeeds. Health and injury choices share one limitations
 * list, and "health_none" and "injury_none" stand in for a group whenever none of its concrete
 * items is chosen.
 */
package com.lannera.aitrainer.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.mock.MockData
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.toJson
import com.lannera.aitrainer.data.plan.toWeeklySchedule
import com.lannera.aitrainer.data.plan.withCount
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.feature.goals.buildMuscleGoals
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val goalsRepository: GoalsRepository,
    private val planRepository: PlanRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val prefs: UserPreferences
) : ViewModel() {

    /**
     * All changes go through update, so the init coroutines and the UI callbacks can write
     * concurrently without losing each other's edits.
     */
    private val _state = MutableStateFlow(OnboardingUiState())
    val state: StateFlow<OnboardingUiState> = _state.asStateFlow()

    /**
     * Steps are numbered 0 to 4, and next() stops at totalSteps - 1.
     */
    val totalSteps = 5

    init {
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope, so isPro follows every subscription
            // change.
            subscriptionRepository.observeState().collect { sub ->
                _state.update { it.copy(isPro = sub.isProActive) }
            }
        }
        // Preload any previous entries so re-onboarding keeps them
        viewModelScope.launch(Dispatchers.IO) {
            // A failed read yields null, and the current state is kept for that part. hydrated is
            // still set to true.
            val profile = runCatching { profileRepository.observeProfile().first() }.getOrNull()
            val goals = runCatching { goalsRepository.observeGoalsMatrix().first() }.getOrNull()
            // A stored null JSON gives a null schedule here, just as a failed read does.
            val schedule = runCatching { prefs.getScheduleJson().first()?.toWeeklySchedule() }.getOrNull()

            _state.update { s ->
                val mergedProfile = profile?.takeIf { it.displayName.isNotBlank() } ?: s.profile
                // A saved matrix without a primary goal is ignored in the same way.
                val mergedGoals = goals?.takeIf { it.primary != null } ?: s.goalsMatrix
                val mergedSchedule = schedule
                    ?: WeeklySchedule().withCount(mergedProfile.workoutsPerWeek.coerceAtLeast(1))
                // Empty or missing limitations become both placeholders, so each group starts with
                // its "none" option selected.
                val mergedLimitations = profile?.limitations?.takeIf { it.isNotEmpty() }
                    ?: listOf("health_none", "injury_none")

                s.copy(
                    profile = mergedProfile.copy(
                        workoutsPerWeek = mergedProfile.workoutsPerWeek.coerceAtLeast(1)
                    ),
                    goalsMatrix = mergedGoals,
                    schedule = mergedSchedule,
                    limitations = mergedLimitations,
                    hydrated = true
                )
            }
        }
    }

    /**
     * For example, calling next() at step 4 leaves the step at 4.
     */
    fun next() = _state.update { s -> s.copy(step = (s.step + 1).coerceAtMost(totalSteps - 1)) }
    /**
     * For example, calling back() at step 0 leaves the step at 0.
     */
    fun back() = _state.update { s -> s.copy(step = (s.step - 1).coerceAtLeast(0)) }

    fun commitProfile(profile: UserProfile) = _state.update { it.copy(profile = profile) }
    fun commitGoalsMatrix(matrix: GoalsMatrix) = _state.update { it.copy(goalsMatrix = matrix) }

    /** Keep the profile's count and the schedule in sync */
    fun setWorkoutsPerWeek(count: Int) {
        // For example, 0 becomes 1 and 9 becomes 7, and the profile count and the schedule always
        // change together.
        val clamped = count.coerceIn(1, 7)
        _state.update { s ->
            s.copy(
                profile = s.profile.copy(workoutsPerWeek = clamped),
                schedule = s.schedule.withCount(clamped)
            )
        }
    }

    fun setSlotDuration(index: Int, minutes: Int) {
        _state.update { s ->
            val slots = s.schedule.slots.toMutableList()
            // An index outside the slot list returns the state unchanged.
            if (index in slots.indices) {
                // For example, 10 minutes is stored as 15 and 200 as 120.
                slots[index] = slots[index].copy(durationMin = minutes.coerceIn(15, 120))
                s.copy(schedule = s.schedule.copy(slots = slots))
            } else s
        }
    }

    fun setSlotPlace(index: Int, place: TrainingPlace) {
        _state.update { s ->
            val slots = s.schedule.slots.toMutableList()
            if (index in slots.indices) {
                slots[index] = slots[index].copy(place = place)
                s.copy(schedule = s.schedule.copy(slots = slots))
            } else s
        }
    }

    /** Toggle a body-affecting condition; resets the risk acceptance */
    fun toggleHealthCondition(key: String) {
        _state.update { s ->
            val current = s.limitations.toMutableList().apply { remove("health_none") }
            if (key in current) current.remove(key) else current.add(key)
            // With no concrete condition left selected, fall back to the "no issues" tile.
            if (LimitationKeys.healthConditions.none { it in current }) {
                current.add("health_none")
            }
            // Any change to the conditions clears the earlier risk acceptance, so the user has to
            // confirm it again.
            s.copy(limitations = current.distinct(), riskAccepted = false)
        }
    }

    fun selectNoHealthLimits() = _state.update { s ->
        s.copy(
            limitations = (s.limitations.filterNot {
                // This drops every health key and the placeholder, then appends a single
                // placeholder, and leaves injury keys as they are.
                it in LimitationKeys.healthConditions || it == "health_none"
            } + "health_none").distinct(),
            riskAccepted = false
        )
    }

    /** Toggle an injury zone; resets the risk acceptance */
    fun toggleInjuryZone(key: String) {
        _state.update { s ->
            val current = s.limitations.toMutableList().apply { remove("injury_none") }
            if (key in current) current.remove(key) else current.add(key)
            // Same fallback as health: no concrete zone chosen == "none apply".
            if (LimitationKeys.injuryZones.none { it in current }) {
                current.add("injury_none")
            }
            s.copy(limitations = current.distinct(), riskAccepted = false)
        }
    }

    fun selectNoInjuries() = _state.update { s ->
        s.copy(
            limitations = (s.limitations.filterNot {
                // This clears only injury keys, so any chosen health conditions stay selected.
                it in LimitationKeys.injuryZones || it == "injury_none"
            } + "injury_none").distinct(),
            riskAccepted = false
        )
    }

    fun setRiskAccepted(accepted: Boolean) = _state.update { it.copy(riskAccepted = accepted) }

    /** Commit everything to the repositories, then exit onboarding */
    fun finish(onComplete: () -> Unit) = viewModelScope.launch {
        // The state is read only once, so edits made while the plan is generating are not saved.
        val s = _state.value
        // Returns without setting generating or calling onComplete, so the wizard stays open until the
        // user accepts the risk.
        if (s.hasHealthLimitations && !s.riskAccepted) return@launch
        // The finally block resets generating whether the work succeeds, fails or is cancelled.
        _state.update { it.copy(generating = true) }
        try {
            withContext(Dispatchers.IO) {
                // Mirror the wizard's first session into the flat Profile fields.
                val slot1 = s.schedule.slots.firstOrNull()
                // The workout count is taken from the schedule rather than the profile, and an
                // empty schedule falls back to 30 minutes at the gym.
                val profile = s.profile.copy(
                    workoutsPerWeek = s.schedule.count,
                    sessionDurationMin = slot1?.durationMin ?: 30,
                    trainingPlace = slot1?.place ?: TrainingPlace.GYM,
                    limitations = s.limitations.filter {
                        // The placeholder keys are removed, so the saved profile lists only
                        // concrete limitations.
                        it != "health_none" && it != "injury_none"
                    },
                    onboardingCompleted = true
                )
                // The data is saved before the plan is generated, and the onboarding flag is set
                // last, so a failure at any earlier step leaves onboarding marked as not done.
                profileRepository.saveProfile(profile)
                goalsRepository.saveGoalsMatrix(s.goalsMatrix)
                prefs.setScheduleJson(s.schedule.toJson())

                val muscleGoals = muscleGoalsFromMatrix(s.goalsMatrix)
                // If the matrix yields no muscle goals, the plan is generated from
                // MockData.defaultGoals.
                planRepository.generatePlan(profile, muscleGoals.ifEmpty { MockData.defaultGoals })
                prefs.setOnboardingDone(true)
            }
            // This runs after the IO block returns, back on viewModelScope's dispatcher.
            onComplete()
        } catch (e: CancellationException) {
            // Rethrowing keeps a cancelled coroutine cancelled instead of letting the general
            // catch below absorb it.
            throw e
        } catch (e: Exception) {
            // A failed save keeps the wizard open so the user can try finishing again.
        } finally {
            _state.update { it.copy(generating = false) }
        }
    }

    /**
     * The conversion is delegated to buildMuscleGoals from the goals feature.
     */
    private fun muscleGoalsFromMatrix(matrix: GoalsMatrix): List<MuscleGoal> =
        buildMuscleGoals(matrix)
}
