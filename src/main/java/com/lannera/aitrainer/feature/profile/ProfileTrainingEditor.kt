/*
 * Tracks the save state for editing training settings and runs each edit through the workout
 * coordinator. Each public edit goes through save. save claims the saving flag with compareAndSet,
 * runs the block inside coordinator.editTrainingSettings, and maps the outcome to an error value
 * in the shared state. The activeWorkout flow clears an ACTIVE error once the coordinator reports
 * no active workout, but only while something collects it. Neither clearError nor that reset
 * touches a state that is still saving.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

class ProfileTrainingEditor @Inject constructor(
    private val profiles: ProfileRepository,
    private val plans: PlanRepository,
    private val coordinator: WorkoutStartAdaptCoordinator,
) {
    private val mutableState = MutableStateFlow(TrainingSettingsSaveState())
    val state: StateFlow<TrainingSettingsSaveState> = mutableState.asStateFlow()
    /**
     * onEach only runs for values that reach a collector, so the ACTIVE reset happens only while
     * this flow is being collected.
     */
    val activeWorkout: Flow<Boolean> = coordinator.observeActiveWorkout().onEach { isActive ->
        val current = mutableState.value
        // The reset needs an inactive workout, no running save and an ACTIVE error. The
        // compareAndSet below does nothing if a save changed the state after it was read.
        if (!isActive && !current.saving && current.error == TrainingSettingsError.ACTIVE) {
            mutableState.compareAndSet(current, TrainingSettingsSaveState())
        }
    }

    fun clearError() {
        val current = mutableState.value
        if (!current.saving) mutableState.compareAndSet(current, TrainingSettingsSaveState())
    }

    suspend fun saveHealthLimitations(limitations: List<String>): Boolean = save {
        val profile = profiles.observeProfile().first()
            ?: throw SaveRejected(TrainingSettingsError.MISSING_PROFILE)
        // distinct keeps the first of each repeated entry in order, so ["knee", "knee", "back"] is
        // stored as ["knee", "back"].
        profiles.saveProfile(profile.copy(limitations = limitations.distinct()))
    }

    suspend fun updateSchedule(schedule: WeeklySchedule): Boolean = save {
        // The plan is only checked for presence, so a missing plan rejects the edit before the
        // profile is written.
        plans.observeCurrentPlan().first()
            ?: throw SaveRejected(TrainingSettingsError.MISSING_PLAN)
        val profile = profiles.observeProfile().first()
            ?: throw SaveRejected(TrainingSettingsError.MISSING_PROFILE)
        profiles.saveProfile(profile.copy(workoutsPerWeek = schedule.count))
        plans.updateSchedule(schedule)
    }

    // Runs the edit through the coordinator; returns false if a save is already running or the edit did not succeed.
    private suspend fun save(block: suspend () -> Unit): Boolean {
        val current = mutableState.value
        // Reading the state and then calling compareAndSet lets only one caller move it from not
        // saving to saving. A caller that loses returns false and leaves the state unchanged.
        if (current.saving || !mutableState.compareAndSet(current, TrainingSettingsSaveState(saving = true))) return false
        return try {
            if (coordinator.editTrainingSettings(block)) {
                mutableState.value = TrainingSettingsSaveState(error = null)
                true
            } else {
                mutableState.value = TrainingSettingsSaveState(error = TrainingSettingsError.ACTIVE)
                false
            }
        } catch (cancellation: CancellationException) {
            mutableState.value = TrainingSettingsSaveState(error = null)
            throw cancellation
        } catch (rejected: SaveRejected) {
            mutableState.value = TrainingSettingsSaveState(error = rejected.reason)
            false
        } catch (failure: Exception) {
            mutableState.value = TrainingSettingsSaveState(error = TrainingSettingsError.SAVE_FAILED)
            false
        } catch (error: Throwable) {
            mutableState.value = TrainingSettingsSaveState(error = null)
            throw error
        }
    }

    /**
     * Only save can catch this, and it turns the reason straight into the state's error.
     */
    private class SaveRejected(val reason: TrainingSettingsError) : Exception()
}
