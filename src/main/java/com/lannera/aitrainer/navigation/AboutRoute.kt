/*
 * Shows the about screen and pops the inner navigation back stack when the user goes back.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.profile.AboutScreen

@Composable
internal fun AboutRoute(
    innerNav: NavHostController,
) {
    AboutScreen(onBack = { innerNav.popBackStack() })
}
