/*
 * Registers a navigation destination whose content runs inside ProvideAppLocale for the given
 * language, with optional horizontal slide transitions. All four transition lambdas use the same
 * MenuRouteTransition.durationMillis and FastOutSlowInEasing, so forward and back motions take the
 * same time. When horizontalSlide is false, every lambda returns null.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.lannera.aitrainer.core.localization.ProvideAppLocale
import com.lannera.aitrainer.domain.model.AppLanguage

/** Экран с локалью приложения и, по желанию, горизонтальным сдвигом при переходах. */
fun NavGraphBuilder.localizedComposable(
    route: String,
    language: AppLanguage,
    horizontalSlide: Boolean = false,
    content: @Composable () -> Unit,
) {
    composable(
        route = route,
        enterTransition = {
            if (horizontalSlide) {
                // Forward navigation: the new screen enters from the right edge (offset equal to
                // its full width) while the old one leaves to the left.
                slideInHorizontally(
                    animationSpec = tween(MenuRouteTransition.durationMillis, easing = FastOutSlowInEasing),
                    initialOffsetX = { it },
                )
            } else {
                // Returning null does not force "no animation"; it leaves the transition to the
                // NavHost's defaults.
                null
            }
        },
        exitTransition = {
            if (horizontalSlide) {
                // The outgoing screen moves left by its own full width, so it stays edge to edge
                // with the screen entering from the right.
                slideOutHorizontally(
                    animationSpec = tween(MenuRouteTransition.durationMillis, easing = FastOutSlowInEasing),
                    targetOffsetX = { -it },
                )
            } else {
                null
            }
        },
        popEnterTransition = {
            if (horizontalSlide) {
                // On back navigation the directions are mirrored: the revealed screen returns from
                // the left edge.
                slideInHorizontally(
                    animationSpec = tween(MenuRouteTransition.durationMillis, easing = FastOutSlowInEasing),
                    initialOffsetX = { -it },
                )
            } else {
                null
            }
        },
        popExitTransition = {
            if (horizontalSlide) {
                // The popped screen leaves toward the right by its full width, undoing its forward
                // entry.
                slideOutHorizontally(
                    animationSpec = tween(MenuRouteTransition.durationMillis, easing = FastOutSlowInEasing),
                    targetOffsetX = { it },
                )
            } else {
                null
            }
        },
    ) {
        // The locale is provided inside each destination, so this screen's content sees the
        // language passed for this route.
        ProvideAppLocale(language) {
            content()
        }
    }
}
