/*
 * Backs the goals screen: it exposes the stored goals matrix, whether an active workout exists,
 * and the conflicts found for the current goals. A baseline snapshot is taken when the view model
 * is created and again after each plan regeneration, and hasPlanChanges compares the live matrix
 * against it. Every edit is ignored while a workout session is active. After an edit, conflicts
 * are recomputed from the matrix that was written.
 */
package com.lannera.aitrainer.feature.goals

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.model.GoalConflict
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class GoalsViewModel @Inject constructor(
    private val goalsRepository: GoalsRepository,
    private val planRepository: PlanRepository,
    private val profileRepository: ProfileRepository,
    workoutRepository: WorkoutRepository,
    private val startAdaptCoordinator: WorkoutStartAdaptCoordinator,
) : ViewModel() {

    /**
     * Until the repository emits, and whenever no collector has kept it running, value is the
     * default GoalsMatrix(), so methods that read matrix.value may see that default.
     */
    val matrix: StateFlow<GoalsMatrix> = goalsRepository.observeGoalsMatrix()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GoalsMatrix())

    /**
     * While this is null, hasPlanChanges stays false.
     */
    private val planBaseline = MutableStateFlow<GoalsMatrix?>(null)

    /**
     * Example: after the initial load, removing a secondary goal makes current differ and this
     * turns true. updateWorkoutPlan then sets the baseline to current, which turns it false again.
     */
    val hasPlanChanges: StateFlow<Boolean> = combine(matrix, planBaseline) { current, baseline ->
        baseline != null && current != baseline
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Edits read this value directly, so it is false until the session flow has emitted.
     */
    val hasActiveWorkout: StateFlow<Boolean> = workoutRepository.observeActiveSession()
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    var conflicts: List<GoalConflict> by mutableStateOf(emptyList())
        private set

    init {
        viewModelScope.launch {
            // Only the first stored matrix is taken; later emissions never move the baseline.
            planBaseline.value = goalsRepository.observeGoalsMatrix().first()
        }
    }

    fun refreshConflicts() {
        viewModelScope.launch {
            val muscleGoals = buildMuscleGoals(matrix.value)
            conflicts = goalsRepository.detectConflicts(muscleGoals)
        }
    }

    fun saveMatrix(matrix: GoalsMatrix) = viewModelScope.launch {
        if (hasActiveWorkout.value) return@launch
        goalsRepository.saveGoalsMatrix(matrix)
        conflicts = goalsRepository.detectConflicts(buildMuscleGoals(matrix))
    }

    fun removeSecondary(index: Int) = viewModelScope.launch {
        if (hasActiveWorkout.value) return@launch
        val current = matrix.value
        // An out-of-range index does nothing. For example, index 2 with two secondary goals is
        // ignored.
        if (index !in current.secondary.indices) return@launch
        val updated = current.copy(secondary = current.secondary.toMutableList().also { it.removeAt(index) })
        goalsRepository.saveGoalsMatrix(updated)
        conflicts = goalsRepository.detectConflicts(buildMuscleGoals(updated))
    }

    fun updateWorkoutPlan(onDone: () -> Unit) = viewModelScope.launch {
        if (hasActiveWorkout.value) return@launch
        // This stays false when the profile is null or no muscle goals are built, so onDone is
        // skipped.
        var planUpdated = false
        val applied = startAdaptCoordinator.editTrainingSettings {
            val profile = profileRepository.observeProfile().first() ?: return@editTrainingSettings
            val current = matrix.value
            val goals = buildMuscleGoals(current)
            if (goals.isNotEmpty()) {
                // The matrix is saved before the plan is generated so that the stored goals match
                // the new baseline.
                goalsRepository.saveGoalsMatrix(current)
                planRepository.generatePlan(profile, goals)
                planBaseline.value = current
                planUpdated = true
            }
        }
        if (applied && planUpdated) onDone()
    }
}
