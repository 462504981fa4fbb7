/*
 * Presents the profile details screen as a composable content lambda whose back action pops the
 * inner navigation stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.profile.ProfileDetailsScreen

internal class ProfileDetailsContent(
    private val innerNav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProfileDetailsScreen(onBack = { innerNav.popBackStack() })
    }
}
