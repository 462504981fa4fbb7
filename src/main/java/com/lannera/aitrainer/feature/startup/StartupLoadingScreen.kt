/*
 * Draws an indeterminate progress spinner centered over the gradient background, which follows the
 * given theme mode.
 */
package com.lannera.aitrainer.feature.startup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lannera.aitrainer.core.design.AuthGradientBackground
import com.lannera.aitrainer.domain.model.ThemeMode

@Composable
fun StartupLoadingScreen(themeMode: ThemeMode) {
    AuthGradientBackground(themeMode = themeMode) {
        // fillMaxSize lets the Box span the whole background, so Center alignment puts the spinner
        // in the middle instead of the top-left corner.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}
