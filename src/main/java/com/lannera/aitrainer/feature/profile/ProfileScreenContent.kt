package com.lannera.aitrainer.feature.profile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

/**
 * Shows either the menu-type selector or the settings content, chosen only by showMenuType.
 */
@Composable
internal fun ProfileScreenContent(
    showMenuType: MutableState<Boolean>,
    menuType: MenuNavigationType,
    onMenuTypeChange: (MenuNavigationType) -> Unit,
    currentLanguage: AppLanguage,
    currentTheme: ThemeMode,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetTheme: (ThemeMode) -> Unit,
    profile: UserProfile,
    profileState: State<ProfileUiState>,
    onProfileDetails: () -> Unit,
    onSubscription: () -> Unit,
    editPhoto: MutableState<Boolean>,
    onTrainings: () -> Unit,
    onHealthLimitations: () -> Unit,
    onMeasurementChart: () -> Unit,
    onGoogleDrive: () -> Unit,
    onExport: () -> Unit,
    onExportBackup: () -> Unit,
    onAccountSupport: () -> Unit,
    onAbout: () -> Unit,
    driveState: State<DriveConnectionState>,
    confirmLogout: MutableState<Boolean>,
) {
    // The content lambda must branch on selectingMenuType, not showMenuType.value, so the outgoing
    // pane keeps its own content while it slides away. Both selector callbacks close it, and
    // choosing a type applies it before closing.
    AnimatedContent(
        targetState = showMenuType.value,
        // Opening the selector slides in from the right; closing it slides back from the left.
        transitionSpec = {
            if (targetState) {
                // Offsets are the full container width, so the incoming and outgoing panes move
                // together like one strip.
                slideInHorizontally(initialOffsetX = { it }) togetherWith slideOutHorizontally(targetOffsetX = { -it })
            } else {
                // This mirrors the opening transition, so closing looks like the reverse of
                // opening.
                slideInHorizontally(initialOffsetX = { -it }) togetherWith slideOutHorizontally(targetOffsetX = { it })
            }
        },
        label = "menu-settings-selector"
    ) { selectingMenuType ->
        if (selectingMenuType) MenuNavigationTypeScreen(menuType, { onMenuTypeChange(it); showMenuType.value = false }, { showMenuType.value = false })
        else ProfileScreenSettingsContent(menuType, onMenuTypeChange, showMenuType, currentLanguage, currentTheme, onSetLanguage, onSetTheme, profile, profileState, onProfileDetails, onSubscription, editPhoto, onTrainings, onHealthLimitations, onMeasurementChart, onGoogleDrive, onExport, onExportBackup, onAccountSupport, onAbout, driveState, confirmLogout)
    }
}
