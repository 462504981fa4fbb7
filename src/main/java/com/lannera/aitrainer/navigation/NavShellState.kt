/*
 * Immutable snapshot the navigation shell renders from. Its defaults are a free subscription, a
 * bottom bar and no workout, and they stand in until real values arrive.
 */
package com.lannera.aitrainer.navigation

import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import com.lannera.aitrainer.domain.subscription.SubscriptionState

data class NavShellState(
    val subscription: SubscriptionState = SubscriptionState.free(),
    val menuType: MenuNavigationType = MenuNavigationType.BOTTOM_BAR,
    val hasActiveWorkout: Boolean = false,
)
