/*
 * Renders the app group of the profile settings as six rows with a divider between each pair and
 * none after the last. Most rows only forward their click to a caller callback. The menu-type row
 * instead reports true through onShowMenuTypeChange, which opens the selector. Only the menu-type
 * and Drive subtitles depend on inputs (menuType and driveState); the other subtitles are fixed
 * strings.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.ViewDay
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.subscription.MenuNavigationType

/**
 * The ColumnScope receiver means it must be called inside a Column, such as the content of
 * MenuSettingsGroup. The row order here is the order on screen.
 */
@Composable
internal fun ColumnScope.ProfileScreenMenuSettingsGroup(
    menuType: MenuNavigationType,
    onGoogleDrive: () -> Unit,
    onExport: () -> Unit,
    onExportBackup: () -> Unit,
    onAccountSupport: () -> Unit,
    onAbout: () -> Unit,
    onShowMenuTypeChange: (Boolean) -> Unit,
    driveState: DriveConnectionState,
) {
    // Any menuType other than BOTTOM_BAR is labelled as drawer. Asking to show the menu type makes
    // ProfileScreenContent swap this list for the selector.
    MenuSettingsRow(icon = Icons.Default.ViewDay, title = localizedStringResource(R.string.settings_menu_type), subtitle = localizedStringResource(if (menuType == MenuNavigationType.BOTTOM_BAR) R.string.settings_menu_bottom else R.string.settings_menu_drawer), onClick = { onShowMenuTypeChange(true) })
    MenuSettingsDivider()
    // The caller passes the current Drive connection state, so the subtitle follows its changes.
    MenuSettingsRow(icon = Icons.Default.Cloud, title = localizedStringResource(R.string.settings_google_drive), subtitle = localizedStringResource(driveMenuStatusResource(driveState)), onClick = onGoogleDrive)
    MenuSettingsDivider()
    MenuSettingsRow(icon = Icons.Default.FileDownload, title = localizedStringResource(R.string.settings_export_title), subtitle = localizedStringResource(R.string.settings_export_desc), onClick = onExport)
    MenuSettingsDivider()
    // The backup row's subtitle is a fixed privacy text and does not change with any state.
    MenuSettingsRow(icon = Icons.Default.Backup, title = localizedStringResource(R.string.export_backup_title), subtitle = localizedStringResource(R.string.backup_privacy_transient), onClick = onExportBackup)
    MenuSettingsDivider()
    MenuSettingsRow(icon = Icons.Default.SupportAgent, title = localizedStringResource(R.string.settings_account_security), subtitle = localizedStringResource(R.string.settings_account_support_subtitle), onClick = onAccountSupport)
    MenuSettingsDivider()
    MenuSettingsRow(icon = Icons.Default.Info, title = localizedStringResource(R.string.about_app_menu), subtitle = localizedStringResource(R.string.settings_about_subtitle), onClick = onAbout)
}
