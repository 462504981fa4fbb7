/*
 * Hosts the profile tab and owns three flags in remembered state: the menu-type page, the photo
 * sheet and the sign-out dialog. It passes those flags down to `ProfileScreenContent`, which sets
 * them. The sheet and the dialog are drawn here after the background, so they appear above the
 * content. A picked image goes straight from the system picker to `model.savePhoto`. Sign-out
 * closes the dialog and hands the caller's callback to the view model.
 */
package com.lannera.aitrainer.feature.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

/**
 * The Профиль tab: summaries, avatar, settings rows and sign-out. Theme, language and menu type
 * belong to the caller; the photo sheet and the sign-out confirmation are kept here.
 */
@Composable
fun ProfileScreen(
    themeMode: ThemeMode,
    language: AppLanguage,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    onExportBackup: () -> Unit,
    onExport: () -> Unit,
    onAccountSupport: () -> Unit,
    onProfileDetails: () -> Unit,
    onTrainingSettings: () -> Unit,
    onHealthLimitations: () -> Unit,
    onGoogleDrive: () -> Unit,
    onSubscription: () -> Unit,
    onMeasurementChart: () -> Unit,
    onAbout: () -> Unit,
    menuType: MenuNavigationType,
    onSetMenuType: (MenuNavigationType) -> Unit,
    onLogout: () -> Unit,
    model: ProfileViewModel = hiltViewModel(),
    settings: SettingsViewModel = hiltViewModel(),
) {
    // `savePhoto` needs a context to read the picked URI.
    val context = LocalContext.current
    // Kept as the `State` object rather than a delegated value, so the children read `.value`
    // themselves and recompose on their own.
    val profileState = model.state.collectAsState()
    val driveState = settings.driveState.collectAsState()
    // Plain `remember`, so these flags survive recomposition but not a configuration change such
    // as rotation.
    val showMenuType = remember { mutableStateOf(false) }
    val editPhoto = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    // `GetContent` returns null when the user backs out of the picker, and then nothing is saved.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) model.savePhoto(context, uri)
    }

    ScreenBackground {
        // The summaries need the stored profile; until it is read only the background shows.
        profileState.value.profile?.let { profile ->
            ProfileScreenContent(
                showMenuType, menuType, onSetMenuType, language, themeMode, onSetLanguage, onSetTheme,
                profile, profileState, onProfileDetails, onSubscription, editPhoto, onTrainingSettings,
                onHealthLimitations, onMeasurementChart, onGoogleDrive, onExport, onExportBackup,
                onAccountSupport, onAbout, driveState, confirmLogout,
            )
        }
    }

    // Dismissing the sheet clears its flag, which removes it on the next composition.
    if (editPhoto.value) {
        AppDialogSheet(onDismiss = { editPhoto.value = false }) {
            // The sheet gets the picker, the model, the state and its own flag, so it can launch
            // the picker and close itself.
            ProfileScreenPhotoSheet(photoPicker, model, profileState, editPhoto)
        }
    }
    if (confirmLogout.value) {
        LocalizedAlertDialog(
            onDismissRequest = { confirmLogout.value = false },
            confirmButton = {
                AppTextButton(localizedStringResource(R.string.menu_sign_out), {
                    // The dialog flag is cleared before logout starts, so the dialog does not
                    // linger while the view model works.
                    confirmLogout.value = false
                    model.logout(onLogout)
                })
            },
            dismissButton = {
                AppTextButton(localizedStringResource(R.string.common_cancel), { confirmLogout.value = false })
            },
            title = { Text(localizedStringResource(R.string.profile_logout)) },
            text = { Text(localizedStringResource(R.string.logout_warning_message)) },
        )
    }
}
