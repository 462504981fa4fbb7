/*
 * Renders the settings screen inside an animated content scope, switching on showMenuType between
 * a menu-type chooser and the grouped settings list. The caller owns that flag: the application
 * group's row asks for true to open the chooser, and each chooser option reports its type and then
 * asks for false, so the list comes back. The other callbacks and the Drive state pass straight
 * through to the group items.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import kotlin.Triple

@Composable
private fun AnimatedContentScope.SettingsAnimatedContent(
    driveState: State<DriveConnectionState>,
    context: Context,
    drivePendingMessage: String,
    onMeasurementChart: () -> Unit,
    onExport: () -> Unit,
    onExportBackup: () -> Unit,
    onAccountSupport: () -> Unit,
    onAbout: () -> Unit,
    menuType: MenuNavigationType,
    menuTypeLabel: String,
    showMenuType: Boolean,
    onMenuType: (Boolean) -> Unit,
    onMenuTypeChange: (MenuNavigationType) -> Unit,
) {
    if (showMenuType) {
        // Each option is a Triple of label, whether it matches the current menuType, and click
        // action; if menuType is BOTTOM_BAR, only the bottom option's flag is true.
        SettingsChoicePage(
            title = localizedStringResource(R.string.settings_menu_type),
            options = MenuNavigationType.entries.map { type ->
                Triple(
                    localizedStringResource(
                        if (type == MenuNavigationType.BOTTOM_BAR) {
                            // Only BOTTOM_BAR gets this label; every other enum entry falls to the
                            // drawer label below.
                            R.string.settings_menu_bottom
                        } else {
                            R.string.settings_menu_drawer
                        },
                    ),
                    type == menuType,
                    {
                        // The choice is reported before the flag is cleared, so the new type is
                        // handed over before the chooser closes.
                        onMenuTypeChange(type)
                        onMenuType(false)
                    },
                )
            },
        )
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .compactStatusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            contentPadding = PaddingValues(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { SettingsHeader(title = SettingsOptionStrings.MENU, group = true) }
            // Each group item is built as an object and drawn by calling its Content() inside
            // apply; this row's tap only sets the flag to true.
            item { SettingsApplicationGroupItem(menuTypeLabel = menuTypeLabel, onMenuType = { onMenuType(true) }).apply { Content() } }
            item {
                SettingsNotificationsDataGroupItem(
                    onMeasurementChart = onMeasurementChart,
                    context = context,
                    drivePendingMessage = drivePendingMessage,
                    onExport = onExport,
                    onExportBackup = onExportBackup,
                    driveState = driveState,
                ).apply { Content() }
            }
            item {
                SettingsInformationGroupItem(onAccountSupport = onAccountSupport, onAbout = onAbout).apply { Content() }
            }
        }
    }

}
