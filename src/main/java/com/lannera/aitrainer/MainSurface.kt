/*
 * Fills the screen with a background-coloured surface and hosts the navigation graph. It wires
 * that graph to objects held by the activity and to adapter objects that forward theme, language
 * and schedule callbacks to the view model and the schedule bootstrapper.
 */
package com.lannera.aitrainer

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.lannera.aitrainer.presentation.AppUiState
import com.lannera.aitrainer.navigation.FinNavHost
import com.lannera.aitrainer.presentation.AppViewModel

@Composable
internal fun MainSurface(
    activity: MainActivity,
    appViewModel: AppViewModel,
    appState: State<AppUiState>,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        MainSurfaceContent(activity, appViewModel, appState)
    }
}

@Composable
private fun MainSurfaceContent(
    activity: MainActivity,
    appViewModel: AppViewModel,
    appState: State<AppUiState>,
) {
    // appState.value is read inside this composable, so a state change recomposes this host rather
    // than its callers.
    FinNavHost(
        appState = appState.value,
        reportHolder = activity.reportHolder,
        onSetTheme = SetThemeAdapter(appViewModel),
        onSetLanguage = SetLanguageAdapter(appViewModel),
        pendingDeepLink = activity.pendingDeepLink,
        onBootstrapSchedules = ScheduleStarter(activity),
    )
}
