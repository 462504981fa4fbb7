/*
 * Defines the string route names of the navigation graph. Plain routes are used as they are, both
 * as destination names and as set members in MenuRouteTransition.routes.
 */
package com.lannera.aitrainer.navigation

object Routes {
    const val HOME = "home"
    const val GOALS = "goals"
    const val WORKOUT = "workout"
    const val SETTINGS = "settings"
    const val PROFILE = "profile"
    const val MEASUREMENTS = "measurements"
    const val MAIN = "main"

    const val PROFILE_DETAILS = "profile_details"
    const val TRAINING_SETTINGS = "training_settings"
    const val HEALTH_LIMITATIONS = "health_limitations"
    const val SUBSCRIPTION = "subscription"
    const val HISTORY_TAB = "history_tab"
    const val HISTORY = "history"
    const val MEASUREMENT_CHART = "measurement_chart"
    const val EXPORT = "export"
    const val EXPORT_BACKUP = "export_backup"
    const val GOOGLE_DRIVE = "google_drive"
    const val ACCOUNT_SUPPORT = "account_support"
    const val AUTH = "auth"
    const val ENERGY_RESERVE = "energy_reserve"
    const val ONBOARDING = "onboarding"

    /**
     * This pattern has a {sessionId} placeholder and is for declaring the destination; to
     * navigate, use historyDetail.
     */
    const val HISTORY_DETAIL = "history_detail/{sessionId}"

    /**
     * Builds the concrete route. For example, historyDetail("42") gives "history_detail/42". The
     * id is inserted as is.
     */
    fun historyDetail(sessionId: String) = "history_detail/$sessionId"

    const val REPORT = "report"
    const val ABOUT = "about"

}
