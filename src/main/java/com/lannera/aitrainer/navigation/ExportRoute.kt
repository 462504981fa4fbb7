/*
 * Hosts the export screen on the inner graph, where its only action, back, pops the current entry
 * off the stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.lannera.aitrainer.feature.profile.ExportScreen

@Composable
internal fun ExportRoute(
    innerNav: NavHostController
) {
    ExportScreen(
        onBack = { innerNav.popBackStack() }
    )
}
