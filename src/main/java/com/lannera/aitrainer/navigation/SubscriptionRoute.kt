/*
 * Shows the subscription screen with the payment return generation taken from the pending deep
 * link; back pops the inner navigation stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.subscription.SubscriptionScreen

@Composable
internal fun SubscriptionRoute(
    innerNav: NavHostController,
    pendingDeepLink: PendingDeepLink,
) {
    SubscriptionScreen(
        onBack = { innerNav.popBackStack() },
        paymentReturnGeneration = pendingDeepLink.paymentReturnGeneration,
    )
}
