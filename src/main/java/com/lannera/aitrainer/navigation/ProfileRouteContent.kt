/*
 * Fills the profile tab: theme and language are read from the shared app state, and changes go
 * back through the caller's callbacks, while each menu entry pushes its own route onto the inner
 * graph. The menu type is read from the nav shell state, and the user's choice goes to the view
 * model's setMenuType.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.feature.profile.ProfileScreen
import com.lannera.aitrainer.presentation.AppUiState

@Composable
internal fun ProfileRouteContent(
    appState: AppUiState,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    innerNav: NavHostController,
    navShellViewModel: NavShellViewModel,
    onLogout: () -> Unit,
    navShell: State<NavShellState>
) {
    // Reading navShell.value here subscribes this composable to that State, so the screen
    // recomposes with the current menu type whenever the shell state changes.
    ProfileScreen(
        themeMode = appState.themeMode,
        language = appState.language,
        onSetTheme = onSetTheme,
        onSetLanguage = onSetLanguage,
        onExportBackup = { innerNav.navigate("export_backup") },
        onExport = { innerNav.navigate("export") },
        onAccountSupport = { innerNav.navigate("account_support") },
        onProfileDetails = { innerNav.navigate("profile_details") },
        onTrainingSettings = { innerNav.navigate("training_settings") },
        onHealthLimitations = { innerNav.navigate("health_limitations") },
        onGoogleDrive = { innerNav.navigate("google_drive") },
        onSubscription = { innerNav.navigate("subscription") },
        onMeasurementChart = { innerNav.navigate("measurement_chart") },
        onAbout = { innerNav.navigate("about") },
        menuType = navShell.value.menuType,
        onSetMenuType = navShellViewModel::setMenuType,
        onLogout = onLogout
    )
}
