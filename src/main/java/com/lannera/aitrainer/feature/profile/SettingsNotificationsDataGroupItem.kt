/*
 * Draws the notifications and data group as a lazy-list item: a localized title, then a
 * MenuSettingsGroup whose body builds SettingsNotificationsDataGroupContent and calls its Content.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState

internal class SettingsNotificationsDataGroupItem(
    private val onMeasurementChart: () -> Unit,
    private val context: Context,
    private val drivePendingMessage: String,
    private val onExport: () -> Unit,
    private val onExportBackup: () -> Unit,
    private val driveState: State<DriveConnectionState>
) {
    @Composable
    fun LazyItemScope.Content() {
        MenuGroupTitle(localizedStringResource(R.string.settings_group_notifications_data))
        MenuSettingsGroup {
            // All six values are forwarded unchanged by name. driveState stays a State object, so
            // its value is read only inside the content rows. A new content object is built on
            // each composition, and it holds only these references.
            SettingsNotificationsDataGroupContent(
                onMeasurementChart = onMeasurementChart,
                context = context,
                drivePendingMessage = drivePendingMessage,
                onExport = onExport,
                onExportBackup = onExportBackup,
                driveState = driveState
            ).apply { Content() }
        }
    }
}
