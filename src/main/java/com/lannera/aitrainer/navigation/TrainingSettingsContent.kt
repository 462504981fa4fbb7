/*
 * Exposes the training settings screen as a composable content lambda, going back by popping the
 * top entry of the inner navigation stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.profile.TrainingSettingsScreen

internal class TrainingSettingsContent(
    private val innerNav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TrainingSettingsScreen(onBack = { innerNav.popBackStack() })
    }
}
