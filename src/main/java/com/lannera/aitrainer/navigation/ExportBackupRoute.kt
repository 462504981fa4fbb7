/*
 * Hosts the backup export screen on the inner graph, wiring back to a pop and upgrade to the
 * subscription route.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.lannera.aitrainer.feature.profile.ExportBackupScreen

@Composable
internal fun ExportBackupRoute(
    innerNav: NavHostController
) {
    ExportBackupScreen(
        onBack = { innerNav.popBackStack() },
        onUpgrade = { innerNav.navigate("subscription") }
    )
}
