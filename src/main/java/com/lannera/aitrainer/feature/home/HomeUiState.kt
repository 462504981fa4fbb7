/*
 * Holds one immutable snapshot of what the home screen shows: profile, plan, next scheduled
 * workout, energy reserve, advice, subscription, schedule position and photo.
 */
package com.lannera.aitrainer.feature.home

import com.lannera.aitrainer.data.energy.EnergyReserveSummary
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutPlan
import com.lannera.aitrainer.domain.subscription.SubscriptionState

/**
 * Every field has a default, so HomeUiState() is a valid state before anything loads: nullable
 * parts are null, flags false, schedule counters zero and the subscription free.
 */
data class HomeUiState(
    val profile: UserProfile? = null,
    val plan: WorkoutPlan? = null,
    val nextWorkout: ScheduledWorkout? = null,
    val energyReserve: EnergyReserveSummary = EnergyReserveSummary(
        100,
        100.0,
        0L,
        emptyList()
    ),
    val advice: HomeAdvice? = null,
    val starting: Boolean = false,
    val subscription: SubscriptionState = SubscriptionState.free(),
    val hasActiveWorkout: Boolean = false,
    val schedulePosition: Int = 0,
    val scheduleTotal: Int = 0,
    val profilePhotoUri: String? = null
)
