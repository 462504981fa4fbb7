/*
 * Holds the slide duration in milliseconds shared by the transitions, and the set of routes that
 * use the horizontal menu slide. appliesTo is a plain set-membership check.
 */
package com.lannera.aitrainer.navigation

object MenuRouteTransition {
    const val durationMillis: Int = 260

    val routes: Set<String> = setOf(
        Routes.EXPORT_BACKUP,
        Routes.EXPORT,
        Routes.ACCOUNT_SUPPORT,
        Routes.PROFILE_DETAILS,
        Routes.TRAINING_SETTINGS,
        Routes.HEALTH_LIMITATIONS,
        Routes.GOOGLE_DRIVE,
        Routes.SUBSCRIPTION,
        Routes.MEASUREMENT_CHART,
        Routes.ABOUT,
    )

    fun appliesTo(route: String): Boolean = route in routes
}
