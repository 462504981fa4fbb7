/*
 * Merges the subscription state, the chosen menu type and the active workout session into one
 * NavShellState stream, and writes menu type changes back to the subscription repository. The
 * ViewModel keeps no local copy of the menu type, so the displayed value comes only from
 * observeMenuType.
 */
package com.lannera.aitrainer.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannera.aitrainer.data.workout.TrainingNavAnimationPolicy
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class NavShellViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    workoutRepository: WorkoutRepository,
) : ViewModel() {
    /**
     * combine emits only after all three sources have emitted once; until then, subscribers see
     * the default NavShellState. WhileSubscribed keeps the upstream running for 5000 ms after the
     * last collector leaves, so a short gap does not restart the flows.
     */
    val state: StateFlow<NavShellState> = combine(
        subscriptionRepository.observeState(),
        subscriptionRepository.observeMenuType(),
        workoutRepository.observeActiveSession(),
    ) { subscription, menuType, session ->
        NavShellState(
            subscription = subscription,
            menuType = menuType,
            hasActiveWorkout = TrainingNavAnimationPolicy.isEnabled(session),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5.seconds.inWholeMilliseconds),
        initialValue = NavShellState(),
    )

    /**
     * The launched Job is returned so callers can wait for or cancel the write. It is also
     * cancelled together with viewModelScope.
     */
    fun setMenuType(type: MenuNavigationType): Job =
        viewModelScope.launch {
            subscriptionRepository.setMenuType(type)
        }
}
