/*
 * Wraps the Google Drive screen as a composable content lambda; its back callback pops the top
 * entry of the inner navigation stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.profile.GoogleDriveScreen

internal class GoogleDriveContent(
    private val innerNav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        GoogleDriveScreen(onBack = { innerNav.popBackStack() })
    }
}
